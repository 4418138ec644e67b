package com.cobblemon.mod.common.api.events.pokeball;

import net.minecraft.class_3222;

// Stand-in for Cobblemon's catch rate event: its subscribers may change the rate.
public class PokemonCatchRateEvent {
    private final class_3222 thrower;
    private float catchRate;

    public PokemonCatchRateEvent(class_3222 thrower, float catchRate) {
        this.thrower = thrower;
        this.catchRate = catchRate;
    }

    public class_3222 getThrower() {
        return thrower;
    }

    public float getCatchRate() {
        return catchRate;
    }

    public void setCatchRate(float catchRate) {
        this.catchRate = catchRate;
    }
}
