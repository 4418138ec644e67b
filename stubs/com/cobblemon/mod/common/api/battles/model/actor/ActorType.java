package com.cobblemon.mod.common.api.battles.model.actor;

// Stand-in for Cobblemon's battle actor types.
public enum ActorType {
    PLAYER,
    WILD,
    NPC
}
