package dev.ftb.mods.ftbchunks.api;

// Stand-in for FTB Chunks' API entry point.
public final class FTBChunksAPI {
    private static final FTBChunksAPI API = new FTBChunksAPI();
    private final ClaimedChunkManager manager = new ClaimedChunkManager();

    public static FTBChunksAPI api() {
        return API;
    }

    /**
     * isManagerLoaded always returns true in this stub.
     */
    public boolean isManagerLoaded() {
        return manager != null;
    }

    public ClaimedChunkManager getManager() {
        return manager;
    }
}
