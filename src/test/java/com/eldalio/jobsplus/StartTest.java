/*
 * Checks startup and the farmer use reward after TestMod.start. The two tick bridges must be
 * registered listeners, registered locations resolve to instances carrying that location and
 * unregistered ones to null. Only a player holding the farmer job is rewarded.
 */
package com.eldalio.jobsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.eldalio.jobsplus.compat.PokeIslesFarmerUseReward;
import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.eldalio.jobsplus.player.JobsPlayer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2960;

class StartTest
{
    @Test
    void fabricStartsTheTickBridgesAndFillsTheRegistries() throws Exception
    {
        TestMod.start();

        // Listeners are matched by their string form.
        List<String> listeners = ServerTickEvents.END_SERVER_TICK.listeners().stream().map(String::valueOf).toList();
        assertTrue(listeners.contains("BuilderClaimFlightBridge listener"), listeners::toString);
        assertTrue(listeners.contains("JobsPlusUnbreakingBridge listener"), listeners::toString);
        class_2960 farmer = class_2960.method_60654("jobsplus:farmer");
        class_2960 claimFlight = class_2960.method_60654("jobsplus:builder/claim_flight");
        assertEquals(farmer, JobInstance.of(farmer).getLocation());
        assertEquals(claimFlight, PowerupInstance.of(claimFlight).getLocation());
        // Neither location was registered, so both lookups return null.
        assertNull(JobInstance.of(class_2960.method_60654("jobsplus:baker")));
        assertNull(PowerupInstance.of(class_2960.method_60654("jobsplus:builder/super_speed")));
    }

    @Test
    void farmerUseRewardGivesOnlyAFarmerExperienceAndACoin() throws Exception
    {
        TestMod.start();
        JobsPlayer farmer = TestMod.player("jobsplus:farmer");
        JobsPlayer miner = TestMod.player("jobsplus:miner");

        // The farmer gets 1 experience and 1 coin, while the miner, without a farmer job, gets
        // neither.
        PokeIslesFarmerUseReward.reward(farmer);
        PokeIslesFarmerUseReward.reward(miner);

        assertEquals(1.0D, farmer.jobsplus$getJobs().get(0).getExperience());
        assertEquals(1.0D, farmer.getCoins());
        assertEquals(0.0D, miner.jobsplus$getJobs().get(0).getExperience());
        assertEquals(0.0D, miner.getCoins());
    }
}
