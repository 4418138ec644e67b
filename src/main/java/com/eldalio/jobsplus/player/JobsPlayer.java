/*
 * Holds a player's jobs in start order and a job-coin balance kept apart from CobbleDollars.
 * startJob checks for a held job and charges the start cost through CobbleDollarsCompat before
 * adding a level-1 Job. Job and powerup lookups scan those jobs, matching instances by identity.
 */
package com.eldalio.jobsplus.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.eldalio.jobsplus.compat.CobbleDollarsCompat;
import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;
import com.eldalio.jobsplus.player.job.Job;
import com.eldalio.jobsplus.player.job.powerup.Powerup;

import net.minecraft.class_3222;

/**
 * The server player that the host creates, with its jobs and job coins.
 */
public class JobsPlayer extends class_3222 implements JobsServerPlayer
{
    private final List<Job> jobs = new ArrayList<>();
    private double coins;

    public JobsPlayer(UUID uuid)
    {
        super(uuid);
    }

    /**
     * Refused when the job is already held or its start cost cannot be paid; otherwise the job
     * starts at level 1.
     */
    public boolean startJob(JobInstance jobInstance)
    {
        // The held-job check comes first, so asking again for a held job is refused without a
        // charge; the charge is tried only for a new job.
        if (jobsplus$getJob(jobInstance) != null || !CobbleDollarsCompat.tryChargeForNextJob(this))
        {
            return false;
        }

        jobs.add(new Job(this, jobInstance));
        return true;
    }

    public List<Job> getPreformingJobs()
    {
        // Job levels start at 1 and only rise, so every held job passes this filter. Stream.toList
        // gives an unmodifiable list.
        return jobs.stream().filter(job -> job.getLevel() > 0).toList();
    }

    public double getCoins()
    {
        return coins;
    }

    @Override
    public Job jobsplus$getJob(JobInstance jobInstance)
    {
        for (Job job : jobs)
        {
            // Identity works here because the registry hands out one instance per location.
            if (job.getJobInstance() == jobInstance)
            {
                return job;
            }
        }
        return null;
    }

    @Override
    public List<Job> jobsplus$getJobs()
    {
        // Returns the live list itself, not a copy.
        return jobs;
    }

    @Override
    public void jobsplus$addCoins(double amount)
    {
        coins += amount;
    }

    @Override
    public Powerup jobsplus$getPowerup(PowerupInstance powerupInstance)
    {
        // Returns the first match, scanning jobs in start order and each job's powerups in the
        // order they were added.
        for (Job job : jobs)
        {
            for (Powerup powerup : job.getPowerupManager().getAllPowerups())
            {
                if (powerup.getPowerupInstance() == powerupInstance)
                {
                    return powerup;
                }
            }
        }
        return null;
    }

    @Override
    public class_3222 jobsplus$getPlayer()
    {
        return this;
    }
}
