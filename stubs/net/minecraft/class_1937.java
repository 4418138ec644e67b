package net.minecraft;

// Stand-in for Minecraft's World (class_1937), known by its dimension id.
public record class_1937(class_2960 dimension) {
}
