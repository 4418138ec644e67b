package net.minecraft;

import java.util.HashSet;
import java.util.Set;

// Stand-in for Minecraft's Item (class_1792): its max damage (0 for none) and the tags it is in.
public class class_1792 {
    public final int maxDamage;
    public final Set<class_6862> tags = new HashSet<>();

    public class_1792(int maxDamage) {
        this.maxDamage = maxDamage;
    }
}
