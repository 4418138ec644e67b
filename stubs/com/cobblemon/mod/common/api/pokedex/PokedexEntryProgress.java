package com.cobblemon.mod.common.api.pokedex;

// Stand-in for Cobblemon's Pokedex knowledge of a species.
public enum PokedexEntryProgress {
    NONE,
    ENCOUNTERED,
    CAUGHT
}
