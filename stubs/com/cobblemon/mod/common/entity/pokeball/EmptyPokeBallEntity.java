/*
 * Not an entity here; holds only a ball.
 */
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

// Stand-in for Cobblemon's thrown poke ball entity.
public class EmptyPokeBallEntity {
    private final PokeBall pokeBall;

    public EmptyPokeBallEntity(PokeBall pokeBall) {
        this.pokeBall = pokeBall;
    }

    public PokeBall getPokeBall() {
        return pokeBall;
    }
}
