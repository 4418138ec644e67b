package net.minecraft;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

// Stand-in for Minecraft's server player (class_3222), with the two members CobbleDollars adds to it.
public class class_3222 {
    private final UUID uuid;
    private final class_1656 abilities = new class_1656();
    private final Set<String> commandTags = new HashSet<>();
    private final class_1661 inventory = new class_1661();
    public final class_1703 field_7498 = new class_1703();
    public final List<class_2561> messages = new ArrayList<>();
    private BigInteger cobbleDollars = BigInteger.ZERO;
    public boolean creative;
    public boolean spectator;
    public class_1937 world;
    public class_2338 blockPos;
    public int abilitiesUpdates;

    public class_3222(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_7337() {
        return creative;
    }

    public boolean method_7325() {
        return spectator;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public void method_7355() {
        abilitiesUpdates++;
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    /**
     * No cap here; Minecraft refuses a new command tag once a player holds 1024.
     */
    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_2338 method_24515() {
        return blockPos;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    /**
     * The overlay flag is ignored; Minecraft shows an overlay message on the action bar, not in
     * chat.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    public BigInteger cobbleDollars$getCobbleDollars() {
        return cobbleDollars;
    }

    public void cobbleDollars$setCobbleDollars(BigInteger amount) {
        cobbleDollars = amount;
    }
}
