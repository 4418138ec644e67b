package com.cobblemon.mod.common.api.battles.model.actor;

// Stand-in for Cobblemon's battle actor: its type and, for a player, the player entity.
public class BattleActor {
    private final ActorType type;
    private final Object entity;

    public BattleActor(ActorType type, Object entity) {
        this.type = type;
        this.entity = entity;
    }

    public ActorType getType() {
        return type;
    }

    public Object getEntity() {
        return entity;
    }
}
