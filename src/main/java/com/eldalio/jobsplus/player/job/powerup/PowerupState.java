/*
 * Whether a powerup takes effect; tests expect INACTIVE ones to grant nothing.
 */
package com.eldalio.jobsplus.player.job.powerup;

public enum PowerupState
{
    ACTIVE,
    INACTIVE
}
