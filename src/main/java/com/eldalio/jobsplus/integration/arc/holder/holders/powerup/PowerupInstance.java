package com.eldalio.jobsplus.integration.arc.holder.holders.powerup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * A registered powerup, known by its location such as "jobsplus:builder/claim_flight".
 */
public final class PowerupInstance
{
    /**
     * Exactly one instance per location, so lookups across jobs can compare powerups with ==.
     */
    private static final Map<class_2960, PowerupInstance> REGISTRY = new ConcurrentHashMap<>();

    private final class_2960 location;

    private PowerupInstance(class_2960 location)
    {
        this.location = location;
    }

    public static void register(class_2960 location)
    {
        // Registering twice keeps the first instance, so references already handed out stay
        // identical.
        REGISTRY.computeIfAbsent(location, PowerupInstance::new);
    }

    /**
     * Null for a location that no powerup was registered under.
     */
    public static PowerupInstance of(class_2960 location)
    {
        return REGISTRY.get(location);
    }

    public class_2960 getLocation()
    {
        return location;
    }
}
