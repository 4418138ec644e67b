package net.minecraft;

// Stand-in for Minecraft's TagKey (class_6862): a registry and a tag id.
public record class_6862(class_5321 registry, class_2960 id) {
    public static class_6862 method_40092(class_5321 registry, class_2960 id) {
        return new class_6862(registry, id);
    }
}
