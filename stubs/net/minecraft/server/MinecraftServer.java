package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3324;

// Stand-in for Minecraft's dedicated server: its players, and a tick that runs Fabric's end-of-tick listeners.
public class MinecraftServer {
    private static MinecraftServer running;
    private final class_3324 playerManager = new class_3324();

    public MinecraftServer() {
        running = this;
    }

    public static MinecraftServer running() {
        return running;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public void tick() {
        for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) {
            listener.onEndTick(this);
        }
    }
}
