/*
 * Checks the poke-trainer bridges through posted Cobblemon events: victory rewards scaled by
 * level, the catch-rate boost, ball refunds on capture and experience for a Pokedex catch.
 * Trainers are built at an exact level and listed on a fresh server for each test. experience()
 * turns level plus leftover back into one total so rewards compare across level-ups.
 */
package com.eldalio.jobsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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
import com.eldalio.jobsplus.player.JobsPlayer;
import com.eldalio.jobsplus.player.job.Job;
import com.eldalio.jobsplus.player.job.powerup.PowerupState;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.server.MinecraftServer;

class PokeTrainerTest
{
    private final MinecraftServer server = new MinecraftServer();

    @BeforeAll
    static void start() throws Exception
    {
        TestMod.start();
    }

    private JobsPlayer trainer(int level)
    {
        JobsPlayer trainer = TestMod.player("jobsplus:poketrainer");
        // Reaching level L from 1 takes 100 + 200 + ... + 100(L-1) = 50L(L-1). For example, level
        // 15 needs 10500 and lands with 0 left over.
        trainer.jobsplus$getJobs().get(0).addExperience(50.0D * level * (level - 1));
        server.method_3760().method_14571().add(trainer);
        return trainer;
    }

    /** All the experience the Poke Trainer job has taken, levels included. */
    private static double experience(JobsPlayer trainer)
    {
        Job job = trainer.jobsplus$getJobs().get(0);
        // The reverse of trainer's formula: level 2 with 50 left gives 100 + 50 = 150.
        return 50.0D * job.getLevel() * (job.getLevel() - 1) + job.getExperience();
    }

    private static float catchRate(JobsPlayer thrower)
    {
        return CobblemonEvents.POKEMON_CATCH_RATE.post(new PokemonCatchRateEvent(thrower, 0.5F)).getCatchRate();
    }

    @Test
    void aWildVictoryPaysXpAndCobbleDollarsAndAnNpcVictoryXpOnly()
    {
        JobsPlayer novice = trainer(1);
        JobsPlayer veteran = trainer(15);
        JobsPlayer npcWinner = trainer(1);
        List<BattleActor> wild = List.of(new BattleActor(ActorType.WILD, null));

        // Both player winners of one battle are paid. The level-1 novice gets 50 experience and
        // the level-15 veteran gets 75, and each gets 25 CobbleDollars.
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(List.of(
                new BattleActor(ActorType.PLAYER, novice), new BattleActor(ActorType.PLAYER, veteran)), wild));
        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(List.of(
                new BattleActor(ActorType.PLAYER, npcWinner)), List.of(new BattleActor(ActorType.NPC, null))));

        assertEquals(50.0D, experience(novice));
        assertEquals(25.0D, CobbleDollarsCompat.get(novice));
        assertEquals(10500.0D + 75.0D, experience(veteran));
        assertEquals(25.0D, CobbleDollarsCompat.get(veteran));
        // The NPC winner's 100 experience takes it to level 2 with 0 left, and it gets no
        // CobbleDollars.
        assertEquals(100.0D, experience(npcWinner));
        assertEquals(0.0D, CobbleDollarsCompat.get(npcWinner));
    }

    @Test
    void theCatchRateIsBoostedByLevelOrAnActivePowerupOnly()
    {
        JobsPlayer master = trainer(60);
        JobsPlayer active = trainer(1);
        TestMod.powerup(active, "jobsplus:poketrainer/catch_chance_ii", PowerupState.ACTIVE);
        JobsPlayer inactive = trainer(1);
        TestMod.powerup(inactive, "jobsplus:poketrainer/catch_chance_ii", PowerupState.INACTIVE);

        // Float addition reaches 0.51 only within rounding, hence the tolerance. A level-60
        // trainer gets the same boost as the active powerup.
        assertEquals(0.51F, catchRate(master), 1e-6F);
        assertEquals(0.51F, catchRate(active), 1e-6F);
        // Level 24 gets no boost, so the level that earns one lies above 24 and at or below 60.
        assertEquals(0.5F, catchRate(trainer(24)));
        assertEquals(0.5F, catchRate(inactive));
        assertEquals(0.5F, catchRate(TestMod.player("jobsplus:miner")));
    }

    @Test
    void aCaptureMayRefundTheSameBallWithAMessageButNotWithoutTheJob()
    {
        JobsPlayer trainer = trainer(50);
        JobsPlayer miner = TestMod.player("jobsplus:miner");
        class_1792 greatBall = new class_1792(0);
        EmptyPokeBallEntity thrown = new EmptyPokeBallEntity(new PokeBall(greatBall));

        // Stops once slot 0 of the trainer's field_7547 is filled, or after 300 rounds. The miner
        // gets one capture per round, as many tries as the trainer.
        for (int capture = 0; capture < 300 && trainer.method_31548().field_7547.get(0).method_7960(); capture++)
        {
            CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(trainer, thrown));
            CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(miner, thrown));
        }

        class_1799 refund = trainer.method_31548().field_7547.get(0);
        // The refund is the very item of the thrown ball, and exactly one of it.
        assertSame(greatBall, refund.method_7909());
        assertEquals(1, refund.method_7947());
        assertEquals("Lucky find! The Pokémon dropped the exact same Ball you used to catch it.",
                trainer.messages.get(0).method_10851());
        // Without the job there is no refund and no message.
        assertTrue(miner.method_31548().field_7547.get(0).method_7960());
        assertTrue(miner.messages.isEmpty());
    }

    @Test
    void onlyACaughtPokedexEntryGivesXp()
    {
        JobsPlayer trainer = trainer(1);
        JobsPlayer miner = TestMod.player("jobsplus:miner");
        // The miner is listed on the server too, so its missing experience comes from the job
        // check, not from the lookup by UUID.
        server.method_3760().method_14571().add(miner);

        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(
                new PokedexDataChangedEvent.Post(PokedexEntryProgress.CAUGHT, trainer.method_5667()));
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(
                new PokedexDataChangedEvent.Post(PokedexEntryProgress.ENCOUNTERED, trainer.method_5667()));
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(
                new PokedexDataChangedEvent.Post(PokedexEntryProgress.CAUGHT, miner.method_5667()));

        // Only the CAUGHT event pays, and the level-1 trainer ends with 75.
        assertEquals(75.0D, experience(trainer));
        assertEquals(0.0D, miner.jobsplus$getJobs().get(0).getExperience());
    }
}
