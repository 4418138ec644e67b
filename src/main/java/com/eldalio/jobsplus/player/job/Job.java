/*
 * Tracks one held job's level and leftover experience. Each addition can pass several levels, and
 * afterwards it reports to AlchemyMoneyCompat with the amount and whether any level was passed.
 */
package com.eldalio.jobsplus.player.job;

import com.eldalio.jobsplus.compat.AlchemyMoneyCompat;
import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.player.JobsServerPlayer;
import com.eldalio.jobsplus.player.job.powerup.PowerupManager;

/**
 * One job that a player holds, with its level, experience and powerups.
 */
public class Job
{
    private final JobsServerPlayer player;
    private final JobInstance jobInstance;
    private final PowerupManager powerupManager = new PowerupManager();
    private int level = 1;
    private double experience;

    public Job(JobsServerPlayer player, JobInstance jobInstance)
    {
        this.player = player;
        this.jobInstance = jobInstance;
    }

    /**
     * Passing a level takes 100 times that level; the surplus carries over to the next one.
     */
    public void addExperience(double amount)
    {
        experience += amount;
        boolean leveledUp = false;
        // At level 1, adding 150 passes the 100 that level 1 needs and leaves level 2 with 50,
        // short of the 200 that level 2 needs. A negative amount never lowers the level.
        while (experience >= 100.0D * level)
        {
            experience -= 100.0D * level;
            level++;
            leveledUp = true;
        }
        // Called after every addition, whether or not a level was passed.
        AlchemyMoneyCompat.afterExperienceSet(this, amount, leveledUp);
    }

    public JobInstance getJobInstance()
    {
        return jobInstance;
    }

    public int getLevel()
    {
        return level;
    }

    public double getExperience()
    {
        return experience;
    }

    public PowerupManager getPowerupManager()
    {
        return powerupManager;
    }
}
