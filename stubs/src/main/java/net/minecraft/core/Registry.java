/* Stand-in for the host: Minecraft's Registry, keyed entries of one kind. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/**
 * Entries can be added at any time here; Minecraft freezes its registries after loading and then
 * rejects new registrations.
 */
public final class Registry<T> implements HolderGetter<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Holder.Reference<T> register(ResourceKey<T> key, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        if (this.entries.putIfAbsent(key, holder) != null) throw new IllegalStateException("Duplicate entry " + key);
        return holder;
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> holder = this.entries.get(key);
        if (holder == null) throw new IllegalStateException("Missing entry " + key);
        return holder;
    }
}
