/* Stand-in for the host: DataFixerUpper's Lifecycle, whether loaded data is stable (the only one used here). */
package com.mojang.serialization;

public final class Lifecycle {
    private static final Lifecycle STABLE = new Lifecycle();

    private Lifecycle() {
    }

    public static Lifecycle stable() {
        return STABLE;
    }
}
