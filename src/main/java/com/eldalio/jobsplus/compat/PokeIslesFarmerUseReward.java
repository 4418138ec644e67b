/*
 * Gives a player who holds the farmer job one experience point in that job and one coin. A player
 * who is not a JobsServerPlayer, a farmer id that resolves to no job, and a player without the job
 * all receive nothing.
 */
package com.eldalio.jobsplus.compat;

import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.player.JobsServerPlayer;
import com.eldalio.jobsplus.player.job.Job;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Grants one farmer experience point and one coin to a player who has the farmer job.
 */
public final class PokeIslesFarmerUseReward
{
    private static final class_2960 FARMER_ID = class_2960.method_60655("jobsplus", "farmer");

    private PokeIslesFarmerUseReward()
    {
    }

    public static void reward(class_3222 player)
    {
        if (!(player instanceof JobsServerPlayer jobsPlayer))
        {
            return;
        }

        // The farmer id is resolved on every call rather than once when the class loads.
        JobInstance farmer = JobInstance.of(FARMER_ID);
        if (farmer == null)
        {
            return;
        }

        Job job = jobsPlayer.jobsplus$getJob(farmer);
        if (job == null)
        {
            return;
        }

        job.addExperience(1.0D);
        jobsPlayer.jobsplus$addCoins(1.0D);
    }
}
