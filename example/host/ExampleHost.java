/*
 * Runs the mod end to end from a main method. It calls the initializers registered under the
 * "main" entrypoint, builds a server, a world and two players with CobbleDollar balances, and
 * starts jobs for them. It then adds active powerups and fires ticks and Cobblemon events,
 * printing each player's balance, coins and job levels as it goes. The small helpers resolve ids
 * through the registries those initializers fill, so every step has to come after the initializer
 * loop. Later steps lean on earlier ones: a powerup needs its job already started, and the flight,
 * pickaxe, catch-rate and refund checks need their powerups in place.
 */
package host;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.eldalio.jobsplus.compat.CobbleDollarsCompat;
import com.eldalio.jobsplus.compat.PokeIslesFarmerUseReward;
import com.eldalio.jobsplus.compat.PokeTrainerCompat;
import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.eldalio.jobsplus.player.JobsPlayer;
import com.eldalio.jobsplus.player.job.Job;
import com.eldalio.jobsplus.player.job.powerup.PowerupState;

import arc.action.ActionData;
import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Does the host's part, Fabric's and the server's, with the stand-ins in stubs/: loads the mod,
 * runs its jobs and prints what each one did.
 */
public final class ExampleHost {
    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        // JobInstance.of and PowerupInstance.of return null for any location these initializers
        // did not register, so this loop has to run before anything else.
        for (ModInitializer initializer : FabricLoader.getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }

        MinecraftServer server = new MinecraftServer();
        class_1937 overworld = new class_1937(id("minecraft:overworld"));
        // Alice starts with 15000 and Bob with 5000, and both stand at block (8, 64, 8) in the
        // overworld.
        JobsPlayer alice = join(server, overworld, 15000);
        JobsPlayer bob = join(server, overworld, 5000);

        startJob(alice, "builder");
        startJob(alice, "miner");
        // This prints while Alice holds two jobs, so it shows the cost of a third start, which
        // EconomyTest pins at 10000 (10K, 10 Thousand). startJob refuses without charging when the
        // balance falls short.
        System.out.println("[Example] Alice's third job costs " + CobbleDollarsCompat.getStartCostTextForOptions(alice)
                + " (" + CobbleDollarsCompat.getStartCostWordForOptions(alice) + ")");
        startJob(alice, "poketrainer");
        startJob(bob, "alchemist");
        startJob(bob, "farmer");
        // Bob's third start also costs 10000, more than the 5000 he began with, so it prints
        // refused and Bob keeps only alchemist and farmer.
        startJob(bob, "poketrainer");
        print("Alice", alice);
        print("Bob", bob);

        // Each call fetches the job by its instance, so Alice must already hold it; for a job she
        // lacks, jobsplus$getJob returns null and the call throws NullPointerException.
        powerup(alice, "builder", "builder/claim_flight");
        powerup(alice, "miner", "miner/pickaxe_unbreaking_v");
        powerup(alice, "poketrainer", "poketrainer/catch_chance_ii");
        powerup(alice, "poketrainer", "poketrainer/ball_refund_ii");
        // Claims the chunk holding Alice's block (8, 64, 8) for the team keyed by her UUID. The
        // tick then finds her inside her own team's claim, where BuilderFlightTest expects
        // field_7478 to become true.
        FTBChunksAPI.api().getManager().claim(new ChunkDimPos(overworld, alice.blockPos), new ChunkTeamData(alice.method_5667()));
        server.tick();
        System.out.println("[Example] In her team's claim, Alice allow-flying=" + alice.method_31549().field_7478);
        // Block (100, 64, 100) lies in another, unclaimed chunk, so the next tick takes the flight
        // back.
        alice.blockPos = new class_2338(100, 64, 100);
        server.tick();
        System.out.println("[Example] Outside it, Alice allow-flying=" + alice.method_31549().field_7478);

        class_1792 ironPickaxe = class_2378.method_10230(class_7923.field_41178, id("minecraft:iron_pickaxe"), new class_1792(250));
        class_1799 pickaxe = new class_1799(ironPickaxe, 1);
        // The pickaxe goes into slot 0 of field_7547. The unbreaking bridge runs at the end of
        // each server tick (StartTest checks it is registered there), so one tick runs before the
        // 20 points of wear and another after it, before the damage is read.
        alice.method_31548().field_7547.set(0, pickaxe);
        server.tick();
        pickaxe.method_7974(20);
        server.tick();
        System.out.println("[Example] Alice's pickaxe after 20 points of wear with pickaxe_unbreaking_v: damage="
                + pickaxe.method_7919() + " of " + pickaxe.method_7936());

        // PokeTrainerTest shows that a victory over a wild opponent gives a level-1 trainer 50
        // experience and 25 CobbleDollars, so Alice's poketrainer shows xp 50.
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(
                List.of(new BattleActor(ActorType.PLAYER, alice)), List.of(new BattleActor(ActorType.WILD, null))));
        print("Alice after a wild victory", alice);
        // An NPC victory gives a level-1 trainer 100 experience and no CobbleDollars. Added to
        // Alice's 50 that makes 150, which passes level 1 at 100 and leaves level 2 with 50.
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(
                List.of(new BattleActor(ActorType.PLAYER, alice)), List.of(new BattleActor(ActorType.NPC, null))));
        print("Alice after an NPC victory", alice);
        // With catch_chance_ii active, the posted rate of 0.5 comes back as 0.51.
        PokemonCatchRateEvent catchRate = CobblemonEvents.POKEMON_CATCH_RATE.post(new PokemonCatchRateEvent(alice, 0.5F));
        System.out.println("[Example] Alice's catch rate 0.5 with catch_chance_ii: " + catchRate.getCatchRate());

        class_1792 greatBall = class_2378.method_10230(class_7923.field_41178, id("cobblemon:great_ball"), new class_1792(0));
        EmptyPokeBallEntity thrown = new EmptyPokeBallEntity(new PokeBall(greatBall));
        int captures = 0;
        // Posts captures until a refund message reaches Alice's chat or 200 tries pass, so
        // captures counts the tries including the lucky one. With no refund the loop ends at 200
        // and the chat part of the line stays empty.
        while (captures < 200 && alice.messages.isEmpty()) {
            CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(alice, thrown));
            captures++;
        }
        // Slot 0 is taken by the pickaxe, so the host looks for the ball in slot 1.
        class_1799 refund = alice.method_31548().field_7547.get(1);
        System.out.println("[Example] After " + captures + " captures with ball_refund_ii, Alice's slot 1 holds "
                + refund.method_7947() + " " + class_7923.field_41178.method_10221(refund.method_7909())
                + (alice.messages.isEmpty() ? "" : "; chat: " + alice.messages.get(0).method_10851()));

        // Only CAUGHT progress pays experience; PokeTrainerTest shows that ENCOUNTERED gives none.
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(new PokedexDataChangedEvent.Post(PokedexEntryProgress.CAUGHT, alice.method_5667()));
        print("Alice after a Pokedex catch", alice);
        // A job coin of 10 whose holder is the poketrainer job gives that job twice the amount, 20
        // experience.
        PokeTrainerCompat.afterJobCoin(new ActionData(job("poketrainer"), alice), 10.0D);
        print("Alice after a 10-coin job coin from the Poke Trainer", alice);

        // Gives Bob's farmer job 1 experience and Bob 1 job coin, as StartTest asserts.
        PokeIslesFarmerUseReward.reward(bob);
        print("Bob after a farmer use reward", bob);
        // Bob's alchemist is still at level 1 with 0 experience here, so exactly 100 passes level
        // 1 and leaves level 2 with 0. That level-up pays 15 CobbleDollars.
        bob.jobsplus$getJob(job("alchemist")).addExperience(100.0D);
        print("Bob after an alchemist level-up", bob);
    }

    /**
     * Parses "namespace:path" text such as minecraft:overworld into a class_2960.
     */
    private static class_2960 id(String id) {
        return class_2960.method_60654(id);
    }

    /**
     * Prefixes the jobsplus namespace and returns null for a name that holders.txt did not
     * register.
     */
    private static JobInstance job(String name) {
        return JobInstance.of(id("jobsplus:" + name));
    }

    /**
     * Each player gets a random UUID, so team claims keyed by it stay apart between players.
     * Listing the player on the server is what lets the tick bridges and UUID-addressed events
     * reach it.
     */
    private static JobsPlayer join(MinecraftServer server, class_1937 world, long cobbleDollars) {
        JobsPlayer player = new JobsPlayer(UUID.randomUUID());
        player.cobbleDollars$setCobbleDollars(BigInteger.valueOf(cobbleDollars));
        player.world = world;
        player.blockPos = new class_2338(8, 64, 8);
        server.method_3760().method_14571().add(player);
        return player;
    }

    private static void startJob(JobsPlayer player, String name) {
        // Prints refused both for a job already held and for an unpaid start cost; the output does
        // not tell the two apart.
        boolean started = player.startJob(job(name));
        System.out.println("[Example] start " + name + ": " + (started ? "started" : "refused"));
    }

    private static void powerup(JobsPlayer player, String job, String powerup) {
        player.jobsplus$getJob(job(job)).getPowerupManager()
                .addPowerup(PowerupInstance.of(id("jobsplus:" + powerup)), PowerupState.ACTIVE);
    }

    private static void print(String who, JobsPlayer player) {
        // CobbleDollars and job coins are separate balances, and jobs print in the order they were
        // started.
        StringBuilder line = new StringBuilder("[Example] " + who + ": CobbleDollars=" + CobbleDollarsCompat.get(player)
                + ", coins=" + player.getCoins());
        for (Job job : player.jobsplus$getJobs()) {
            line.append(", ").append(job.getJobInstance().getLocation())
                    .append(" level ").append(job.getLevel()).append(" xp ").append(job.getExperience());
        }
        System.out.println(line);
    }
}
