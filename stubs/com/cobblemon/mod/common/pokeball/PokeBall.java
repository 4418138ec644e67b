package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

// Stand-in for Cobblemon's poke ball kind, which makes stacks of its item.
public class PokeBall {
    private final class_1792 item;

    public PokeBall(class_1792 item) {
        this.item = item;
    }

    public class_1799 stack(int count) {
        return new class_1799(item, count);
    }
}
