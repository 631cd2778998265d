/* Stand-in for the host: Minecraft's NbtOps, reading tags through a Dynamic. */
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.Optional;

/**
 * Only reads compound entries, numbers and strings; Minecraft's NbtOps also builds tags.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Optional<Tag> get(Tag input, String key) {
        return input instanceof CompoundTag compound ? Optional.ofNullable(compound.get(key)) : Optional.empty();
    }

    @Override
    public Optional<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? Optional.of(numeric.value()) : Optional.empty();
    }

    @Override
    public Optional<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? Optional.of(string.value()) : Optional.empty();
    }
}
