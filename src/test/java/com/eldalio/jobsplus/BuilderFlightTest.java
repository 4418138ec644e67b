/*
 * Checks the builder claim-flight bridge through server ticks. Inside the holder's own team claim,
 * flight is granted, tagged and sent once, then taken back when the holder leaves. Standing in
 * another team's claim, holding an inactive powerup or being in creative mode grants nothing, and
 * creative flight is left as it was.
 */
package com.eldalio.jobsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldalio.jobsplus.player.JobsPlayer;
import com.eldalio.jobsplus.player.job.powerup.PowerupState;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;

class BuilderFlightTest
{
    /**
     * Marks flight that the bridge granted; the tests check that a grant adds it and a revoke
     * removes it.
     */
    private static final String GRANT_TAG = "pokeisles_builder_claim_flight";
    private static final class_1937 OVERWORLD = new class_1937(class_2960.method_60654("minecraft:overworld"));

    /**
     * JUnit makes a new test instance per method, so each test ticks its own server with only its
     * own players.
     */
    private final MinecraftServer server = new MinecraftServer();

    @BeforeAll
    static void start() throws Exception
    {
        TestMod.start();
    }

    private JobsPlayer builder(PowerupState state, int x, int z)
    {
        JobsPlayer builder = TestMod.player("jobsplus:builder");
        TestMod.powerup(builder, "jobsplus:builder/claim_flight", state);
        builder.world = OVERWORLD;
        builder.blockPos = new class_2338(x, 64, z);
        server.method_3760().method_14571().add(builder);
        return builder;
    }

    /**
     * Claims the chunk containing block (x, z) for the team keyed by the owner's UUID.
     */
    private static void claim(int x, int z, JobsPlayer owner)
    {
        FTBChunksAPI.api().getManager().claim(new ChunkDimPos(OVERWORLD, new class_2338(x, 64, z)),
                new ChunkTeamData(owner.method_5667()));
    }

    @Test
    void aBuilderFliesInTheTeamClaimAndLandsOutsideIt()
    {
        JobsPlayer builder = builder(PowerupState.ACTIVE, 5, 5);
        // Block (5, 5) lies in the same chunk as (0, 0), so the builder stands in its own claim.
        claim(0, 0, builder);

        server.tick();
        assertTrue(builder.method_31549().field_7478);
        assertTrue(builder.method_5752().contains(GRANT_TAG));
        assertEquals(1, builder.abilitiesUpdates);

        // Setting field_7479 before leaving checks that the revoke clears it as well as
        // field_7478.
        builder.method_31549().field_7479 = true;
        builder.blockPos = new class_2338(100, 64, 5);
        server.tick();
        assertFalse(builder.method_31549().field_7478);
        assertFalse(builder.method_31549().field_7479);
        assertFalse(builder.method_5752().contains(GRANT_TAG));
        // abilitiesUpdates counts one send for the grant and one for the revoke.
        assertEquals(2, builder.abilitiesUpdates);
    }

    @Test
    void noFlightInAnotherTeamsClaimOrWithAnInactivePowerupAndCreativeIsLeftAlone()
    {
        JobsPlayer owner = builder(PowerupState.ACTIVE, 40, 40);
        claim(40, 40, owner);
        // The visitor at (41, 41) stands inside the owner's chunk but is keyed to a different
        // UUID, so it gets no flight.
        JobsPlayer visitor = builder(PowerupState.ACTIVE, 41, 41);
        JobsPlayer inactive = builder(PowerupState.INACTIVE, 200, 200);
        claim(200, 200, inactive);
        // The creative player keeps field_7478 and gets no update, although its grant tag is
        // removed.
        JobsPlayer creative = builder(PowerupState.ACTIVE, 300, 300);
        creative.creative = true;
        creative.method_31549().field_7478 = true;
        creative.method_5780(GRANT_TAG);

        server.tick();
        assertTrue(owner.method_31549().field_7478);
        assertFalse(visitor.method_31549().field_7478);
        assertFalse(inactive.method_31549().field_7478);
        assertTrue(creative.method_31549().field_7478);
        assertFalse(creative.method_5752().contains(GRANT_TAG));
        assertEquals(0, creative.abilitiesUpdates);
    }
}
