/*
 * Pairs a registered powerup with its state, which is fixed at construction; with no setter,
 * switching a powerup on or off means adding a new Powerup to the job's PowerupManager.
 */
package com.eldalio.jobsplus.player.job.powerup;

import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;

/**
 * A powerup that a job holds, switched on or off.
 */
public class Powerup
{
    private final PowerupInstance powerupInstance;
    private final PowerupState state;

    public Powerup(PowerupInstance powerupInstance, PowerupState state)
    {
        this.powerupInstance = powerupInstance;
        this.state = state;
    }

    public PowerupInstance getPowerupInstance()
    {
        return powerupInstance;
    }

    public PowerupState getState()
    {
        return state;
    }
}
