/*
 * Boots the mod through its main entrypoints and builds players for tests. player starts each
 * named job on a new JobsPlayer, and powerup then looks one of those jobs up on the player and
 * adds a powerup to it in the given state. So powerup is meant to follow player for the same job.
 */
package com.eldalio.jobsplus;

import java.util.UUID;

import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.eldalio.jobsplus.player.JobsPlayer;
import com.eldalio.jobsplus.player.job.powerup.PowerupState;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

final class TestMod
{
    private TestMod()
    {
    }

    static void start() throws Exception
    {
        for (ModInitializer initializer : FabricLoader.getEntrypoints("main", ModInitializer.class))
        {
            initializer.onInitialize();
        }
    }

    static JobsPlayer player(String... jobs)
    {
        // A random UUID keeps each player distinct, so online lookups by UUID cannot pick up
        // another test's player.
        JobsPlayer player = new JobsPlayer(UUID.randomUUID());
        for (String job : jobs)
        {
            player.startJob(JobInstance.of(class_2960.method_60654(job)));
        }
        return player;
    }

    /**
     * Gives the powerup to the player's job that its id starts with, such as "jobsplus:miner".
     */
    static void powerup(JobsPlayer player, String powerupId, PowerupState state)
    {
        // The job id is the text before the first slash: "jobsplus:miner/pickaxe_unbreaking_v"
        // gives "jobsplus:miner". An id with no slash makes indexOf return -1, so substring
        // throws.
        JobInstance job = JobInstance.of(class_2960.method_60654(powerupId.substring(0, powerupId.indexOf('/'))));
        player.jobsplus$getJob(job).getPowerupManager()
                .addPowerup(PowerupInstance.of(class_2960.method_60654(powerupId)), state);
    }
}
