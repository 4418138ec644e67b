package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import net.minecraft.class_3222;

// Stand-in for Cobblemon's capture event: the player and the ball that caught the Pokemon.
public class PokemonCapturedEvent {
    private final class_3222 player;
    private final EmptyPokeBallEntity pokeBallEntity;

    public PokemonCapturedEvent(class_3222 player, EmptyPokeBallEntity pokeBallEntity) {
        this.player = player;
        this.pokeBallEntity = pokeBallEntity;
    }

    public class_3222 getPlayer() {
        return player;
    }

    public EmptyPokeBallEntity getPokeBallEntity() {
        return pokeBallEntity;
    }
}
