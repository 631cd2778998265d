/* Stand-in for the host: Minecraft's ResourceKey, a registry id plus an entry id. */
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * Not interned as in the game, so equal keys may be distinct objects; compare them with equals,
 * never ==.
 */
public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier location;

    private ResourceKey(Identifier registryName, Identifier location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(ROOT, location);
    }

    public Identifier location() {
        return this.location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registryName.equals(this.registryName) && key.location.equals(this.location);
    }

    @Override
    public int hashCode() {
        return 31 * this.registryName.hashCode() + this.location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registryName + " / " + this.location + "]";
    }
}
