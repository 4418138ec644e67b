package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

// Stand-in for Minecraft's dedicated server: a tick runs Fabric's end-of-tick listeners.
public class MinecraftServer {
    public void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
