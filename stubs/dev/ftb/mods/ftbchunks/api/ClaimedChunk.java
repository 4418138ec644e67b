package dev.ftb.mods.ftbchunks.api;

// Stand-in for FTB Chunks' claimed chunk: the team that claimed it.
public class ClaimedChunk {
    private final ChunkTeamData teamData;

    public ClaimedChunk(ChunkTeamData teamData) {
        this.teamData = teamData;
    }

    public ChunkTeamData getTeamData() {
        return teamData;
    }
}
