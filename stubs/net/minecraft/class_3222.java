package net.minecraft;

import java.math.BigInteger;
import java.util.UUID;

// Stand-in for Minecraft's server player (class_3222), with the two members CobbleDollars adds to it.
public class class_3222 {
    private final UUID uuid;
    private BigInteger cobbleDollars = BigInteger.ZERO;

    public class_3222(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public BigInteger cobbleDollars$getCobbleDollars() {
        return cobbleDollars;
    }

    public void cobbleDollars$setCobbleDollars(BigInteger amount) {
        cobbleDollars = amount;
    }
}
