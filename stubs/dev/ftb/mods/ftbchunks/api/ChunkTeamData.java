package dev.ftb.mods.ftbchunks.api;

import java.util.Set;
import java.util.UUID;

// Stand-in for FTB Chunks' team data: the team's members.
public class ChunkTeamData {
    private final Set<UUID> members;

    public ChunkTeamData(UUID... members) {
        this.members = Set.of(members);
    }

    public boolean isTeamMember(UUID player) {
        return members.contains(player);
    }
}
