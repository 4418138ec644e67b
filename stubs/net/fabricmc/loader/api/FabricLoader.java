package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// Stand-in for the Fabric loader: builds a mod's entrypoints as fabric.mod.json names them.
public final class FabricLoader {
    private FabricLoader() {
    }

    /**
     * Static here, unlike Fabric's instance method; it reads one fabric.mod.json and supports only
     * no-argument class entrypoints.
     */
    public static <T> List<T> getEntrypoints(String key, Class<T> type) throws Exception {
        List<T> entrypoints = new ArrayList<>();
        try (InputStream in = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            JsonElement names = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entrypoints").get(key);
            for (JsonElement name : names.getAsJsonArray()) {
                entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
            }
        }
        return entrypoints;
    }
}
