/* Stand-in for the host: DataFixerUpper's MapCodec, kept only as the named codec a density function reports;
   the stand-in encodes nothing with it. */
package com.mojang.serialization;

public final class MapCodec<A> {
    private final String name;

    private MapCodec(String name) {
        this.name = name;
    }

    public static <A> MapCodec<A> of(String name) {
        return new MapCodec<>(name);
    }

    @Override
    public String toString() {
        return "MapCodec[" + this.name + "]";
    }
}
