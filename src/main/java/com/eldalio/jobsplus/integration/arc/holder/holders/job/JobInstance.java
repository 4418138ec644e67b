package com.eldalio.jobsplus.integration.arc.holder.holders.job;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * A registered job, known by its location such as "jobsplus:farmer".
 */
public final class JobInstance
{
    /**
     * Exactly one instance per location, so players can compare jobs with ==.
     */
    private static final Map<class_2960, JobInstance> REGISTRY = new ConcurrentHashMap<>();

    private final class_2960 location;

    private JobInstance(class_2960 location)
    {
        this.location = location;
    }

    public static void register(class_2960 location)
    {
        // Registering twice keeps the first instance, so references already handed out stay
        // identical.
        REGISTRY.computeIfAbsent(location, JobInstance::new);
    }

    /**
     * Null for a location that no job was registered under.
     */
    public static JobInstance of(class_2960 location)
    {
        return REGISTRY.get(location);
    }

    public class_2960 getLocation()
    {
        return location;
    }
}
