/*
 * Starts the mod by reading /jobsplus/holders.txt from the classpath and registering each listed
 * job or powerup location. It then initializes the claim-flight, unbreaking and poke-trainer
 * battle bridges. Registration comes first so the registries are filled before any bridge or later
 * lookup runs.
 */
package com.eldalio.jobsplus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.eldalio.jobsplus.compat.BuilderClaimFlightBridge;
import com.eldalio.jobsplus.compat.JobsPlusUnbreakingBridge;
import com.eldalio.jobsplus.compat.PokeTrainerBattleBridge;
import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

/**
 * The mod's start: registers the jobs and powerups listed in jobsplus/holders.txt, then starts the
 * bridges.
 */
public class JobsPlus implements ModInitializer
{
    @Override
    public void onInitialize()
    {
        try
        {
            registerHolders();
        }
        catch (IOException e)
        {
            // An unreadable list stops initialization here, so no bridge starts with empty
            // registries.
            throw new IllegalStateException("[JobsPlus] Cannot read jobsplus/holders.txt", e);
        }
        BuilderClaimFlightBridge.init();
        JobsPlusUnbreakingBridge.init();
        PokeTrainerBattleBridge.init();
    }

    private static void registerHolders() throws IOException
    {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                JobsPlus.class.getResourceAsStream("/jobsplus/holders.txt"), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Each line reads "kind location". For example, "job jobsplus:farmer" splits into
                // [job, jobsplus:farmer]. A blank line splits into one empty token, and any line
                // without exactly two tokens is skipped.
                String[] entry = line.trim().split("\\s+");
                if (entry.length != 2)
                {
                    continue;
                }
                class_2960 id = class_2960.method_60654(entry[1]);
                // Kinds other than job and powerup are ignored. A repeated location keeps its
                // first instance, because register uses computeIfAbsent.
                if (entry[0].equals("job"))
                {
                    JobInstance.register(id);
                }
                else if (entry[0].equals("powerup"))
                {
                    PowerupInstance.register(id);
                }
            }
        }
        System.out.println("[JobsPlus] Registered jobs and powerups from jobsplus/holders.txt.");
    }
}
