/*
 * Accessors for reading the worldgen state and overworld flag attached to a random state.
 */
package com.daldazo.betterworldgen.worldgen;

import com.daldazo.betterworldgen.WorldgenRuntime;

/** Exposes the worldgen state attached to a random state. */
public interface RandomStateExtension {
    WorldgenRuntime.State betterworldgen$state();

    boolean betterworldgen$isOverworld();
}
