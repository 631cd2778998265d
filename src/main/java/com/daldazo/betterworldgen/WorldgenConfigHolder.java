/*
 * Lets an object hold and replace a GenerationConfig.
 */
package com.daldazo.betterworldgen;

public interface WorldgenConfigHolder {
    GenerationConfig betterworldgen$getConfig();

    void betterworldgen$setConfig(GenerationConfig config);
}
