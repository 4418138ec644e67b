/*
 * Keeps one job's powerups in the order they were added, duplicates included, and hands out the
 * live list that JobsPlayer.jobsplus$getPowerup scans for the first match.
 */
package com.eldalio.jobsplus.player.job.powerup;

import java.util.ArrayList;
import java.util.List;

import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;

/**
 * The powerups of one job.
 */
public class PowerupManager
{
    private final List<Powerup> powerups = new ArrayList<>();

    public void addPowerup(PowerupInstance powerupInstance, PowerupState state)
    {
        powerups.add(new Powerup(powerupInstance, state));
    }

    public List<Powerup> getAllPowerups()
    {
        return powerups;
    }
}
