package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for FTB Chunks' claim manager: the claimed chunks by position.
public class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> chunks = new ConcurrentHashMap<>();

    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return chunks.get(pos);
    }

    public void claim(ChunkDimPos pos, ChunkTeamData team) {
        chunks.put(pos, new ClaimedChunk(team));
    }
}
