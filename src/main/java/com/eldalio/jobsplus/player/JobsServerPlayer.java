package com.eldalio.jobsplus.player;

import java.util.List;

import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.eldalio.jobsplus.player.job.Job;
import com.eldalio.jobsplus.player.job.powerup.Powerup;

import net.minecraft.class_3222;

/**
 * The jobs side of a server player.
 */
public interface JobsServerPlayer
{
    /**
     * Null when the player does not hold that job.
     */
    Job jobsplus$getJob(JobInstance jobInstance);

    /**
     * The jobs the player holds. JobsPlayer hands out its live list.
     */
    List<Job> jobsplus$getJobs();

    /**
     * JobsPlayer adds the amount as it comes, unrounded, so a negative amount lowers the coins.
     */
    void jobsplus$addCoins(double amount);

    /**
     * That powerup among all the player's jobs, or null.
     */
    Powerup jobsplus$getPowerup(PowerupInstance powerupInstance);

    /**
     * JobsPlayer returns itself.
     */
    class_3222 jobsplus$getPlayer();
}
