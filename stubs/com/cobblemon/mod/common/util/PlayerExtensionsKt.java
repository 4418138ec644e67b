package com.cobblemon.mod.common.util;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import java.util.UUID;

// Stand-in for Cobblemon's player helpers: the running server's online player with a UUID.
public final class PlayerExtensionsKt {
    private PlayerExtensionsKt() {
    }

    public static class_3222 getPlayer(UUID uuid) {
        MinecraftServer server = MinecraftServer.running();
        if (server == null) {
            return null;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
