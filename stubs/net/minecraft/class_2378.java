package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for Minecraft's Registry (class_2378): the id each entry is registered under.
public class class_2378<T> {
    private final Map<T, class_2960> ids = new ConcurrentHashMap<>();

    public static <T> T method_10230(class_2378<T> registry, class_2960 id, T entry) {
        registry.ids.put(entry, id);
        return entry;
    }

    public class_2960 method_10221(T entry) {
        return ids.get(entry);
    }
}
