/*
 * Checks the miner and smith unbreaking powerups by placing damaged stacks in a player's slots and
 * ticking the server, whose tick runs the end-of-tick listeners the mod registered when
 * TestMod.start ran once before all tests. Wear is set straight on the stack between two ticks,
 * and each assertion reads the damage and change counters afterward. JUnit builds a test instance
 * per method, so each test gets its own server and online players.
 */
package com.eldalio.jobsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldalio.jobsplus.player.JobsPlayer;
import com.eldalio.jobsplus.player.job.powerup.PowerupState;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

class UnbreakingTest
{
    /**
     * The constructor also makes this the server MinecraftServer.running() returns, so UUID
     * lookups find this test's players.
     */
    private final MinecraftServer server = new MinecraftServer();

    @BeforeAll
    static void start() throws Exception
    {
        TestMod.start();
    }

    private static class_1799 stack(String id, int maxDamage, int damage, String... tags)
    {
        // Each call registers a new item object, so two stacks built with one id are still
        // different items that share the id.
        class_1792 item = class_2378.method_10230(class_7923.field_41178, class_2960.method_60654(id), new class_1792(maxDamage));
        for (String tag : tags)
        {
            item.tags.add(class_6862.method_40092(class_7924.field_41197, class_2960.method_60654(tag)));
        }
        class_1799 stack = new class_1799(item, 1);
        stack.method_7974(damage);
        return stack;
    }

    private JobsPlayer online(String job, String powerup)
    {
        JobsPlayer player = TestMod.player(job);
        if (powerup != null)
        {
            TestMod.powerup(player, powerup, PowerupState.ACTIVE);
        }
        server.method_3760().method_14571().add(player);
        return player;
    }

    /** Puts the stack in the slot, ticks, adds 20 points of wear, ticks, and gives the damage then. */
    private int wearTwenty(List<class_1799> slots, class_1799 stack)
    {
        slots.set(0, stack);
        // Ticking both before and after the wear puts the damage change between two ticks.
        server.tick();
        stack.method_7974(stack.method_7919() + 20);
        server.tick();
        return slots.get(0).method_7919();
    }

    @Test
    void aMinersPickaxeWearIsPartlyRefundedOnlyWithThePowerup()
    {
        JobsPlayer miner = online("jobsplus:miner", "jobsplus:miner/pickaxe_unbreaking_v");
        JobsPlayer plain = online("jobsplus:miner", null);

        int damage = wearTwenty(miner.method_31548().field_7547, stack("minecraft:iron_pickaxe", 250, 10));
        // Unrefunded, the damage would be 10 + 20 = 30; with the powerup it must fall below 30 but
        // never under the starting 10.
        assertTrue(damage >= 10 && damage < 30, "damage " + damage);
        // Exactly one inventory change and one content update mean the refund was applied once.
        assertEquals(1, miner.method_31548().changeCount);
        assertEquals(1, miner.field_7498.contentUpdates);
        // Without the powerup the full wear stays, 10 + 20 = 30, and the inventory is never marked
        // changed.
        assertEquals(30, wearTwenty(plain.method_31548().field_7547, stack("minecraft:iron_pickaxe", 250, 10)));
        assertEquals(0, plain.method_31548().changeCount);

        // Swapping two stacks between slots changes neither damage, so moving items must not be
        // read as wear.
        List<class_1799> main = miner.method_31548().field_7547;
        class_1799 worn = stack("minecraft:iron_pickaxe", 250, 200);
        class_1799 fresh = stack("minecraft:iron_pickaxe", 250, 10);
        main.set(0, fresh);
        main.set(1, worn);
        server.tick();
        main.set(0, worn);
        main.set(1, fresh);
        server.tick();
        assertEquals(200, worn.method_7919());
        assertEquals(10, fresh.method_7919());
    }

    @Test
    void aPickaxeBrokenOnItsLastPointMayComeBackWithOnePointLeftButNotOneDropped()
    {
        JobsPlayer miner = online("jobsplus:miner", "jobsplus:miner/pickaxe_unbreaking_v");
        List<class_1799> main = miner.method_31548().field_7547;
        for (int attempt = 0; attempt < 60; attempt++)
        {
            main.set(0, stack("minecraft:diamond_pickaxe", 1561, 1560));
            server.tick();
            main.set(0, class_1799.EMPTY);
            server.tick();
            assertTrue(main.get(0).method_7960());
        }
        int restored = 0;
        // A break may or may not be restored, so up to sixty breaks are tried and the loop stops
        // at the first restore.
        for (int attempt = 0; attempt < 60 && restored == 0; attempt++)
        {
            class_1799 pickaxe = stack("minecraft:diamond_pickaxe", 1561, 1560);
            main.set(0, pickaxe);
            server.tick();
            // A break is damage reaching the max of 1561 plus the count dropping to 0, which makes
            // the stack empty.
            pickaxe.method_7974(1561);
            pickaxe.method_7934(1);
            server.tick();
            if (!main.get(0).method_7960())
            {
                restored++;
                assertEquals(1560, main.get(0).method_7919());
                assertEquals(1, main.get(0).method_7947());
            }
        }
        // The loop exits as soon as restored is 1, so 0 here means none of sixty breaks came back.
        assertEquals(1, restored);
    }

    @Test
    void aTaggedHammerCountsAsAPickaxeAndArmorIsFoundByItsSuffix()
    {
        JobsPlayer miner = online("jobsplus:miner", "jobsplus:miner/pickaxe_unbreaking_v");
        JobsPlayer smith = online("jobsplus:smith", "jobsplus:smith/armor_unbreaking_v");

        // The hammer tag lets a maul count as a pickaxe; under 20 means part of the wear was
        // refunded.
        assertTrue(wearTwenty(miner.method_31548().field_7547,
                stack("jobsplus:stone_maul", 300, 0, "jobsplus:jobsplustools_hammers")) < 20);
        assertTrue(wearTwenty(smith.method_31548().field_7548, stack("minecraft:iron_chestplate", 240, 0)) < 20);
        // The untagged head in the off-hand keeps all 20 points, from 0 to 20.
        assertEquals(20, wearTwenty(miner.method_31548().field_7544, stack("jobsplus:stone_maul_head", 300, 0)));
    }
}
