/* Stand-in for the host: the world settings a Create World screen is editing. */
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

/** The seed options, the dimensions (their generators) and the registries they were built from. */
public record WorldCreationContext(WorldOptions options, WorldDimensions selectedDimensions, RegistryAccess worldgenLoadContext) {
}
