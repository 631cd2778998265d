/* Stand-in for the host: DataFixerUpper's DynamicOps, how a Dynamic reads one data format (here only what is read). */
package com.mojang.serialization;

import java.util.Optional;

public interface DynamicOps<T> {
    /** The entry {@code key} of a map value; empty when absent or when {@code input} is not a map. */
    Optional<T> get(T input, String key);

    Optional<Number> getNumberValue(T input);

    Optional<String> getStringValue(T input);
}
