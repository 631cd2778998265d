/* Stand-in for the host: Minecraft's HolderGetter, registry entries looked up by key. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);
}
