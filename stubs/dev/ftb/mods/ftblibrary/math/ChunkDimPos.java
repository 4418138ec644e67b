package dev.ftb.mods.ftblibrary.math;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;

// Stand-in for FTB Library's ChunkDimPos: a dimension and the chunk (16 x 16 blocks) a block stands in.
public record ChunkDimPos(class_2960 dimension, int x, int z) {
    public ChunkDimPos(class_1937 world, class_2338 pos) {
        this(world.dimension(), pos.x() >> 4, pos.z() >> 4);
    }
}
