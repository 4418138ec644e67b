/*
 * Only Post is here; Cobblemon's event also has a Pre form.
 */
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;

import java.util.UUID;

// Stand-in for Cobblemon's Pokedex change events; Post follows a player's new knowledge.
public final class PokedexDataChangedEvent {
    private PokedexDataChangedEvent() {
    }

    public static class Post {
        private final PokedexEntryProgress knowledge;
        private final UUID playerUUID;

        public Post(PokedexEntryProgress knowledge, UUID playerUUID) {
            this.knowledge = knowledge;
            this.playerUUID = playerUUID;
        }

        public PokedexEntryProgress getKnowledge() {
            return knowledge;
        }

        public UUID getPlayerUUID() {
            return playerUUID;
        }
    }
}
