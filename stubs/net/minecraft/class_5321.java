package net.minecraft;

// Stand-in for Minecraft's RegistryKey (class_5321).
public record class_5321(class_2960 value) {
}
