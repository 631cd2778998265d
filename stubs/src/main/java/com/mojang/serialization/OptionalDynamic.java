/* Stand-in for the host: DataFixerUpper's OptionalDynamic, a Dynamic that may be absent (a missing map entry). */
package com.mojang.serialization;

import java.util.Optional;

public class OptionalDynamic<T> {
    private final DynamicOps<T> ops;
    /**
     * This is an Optional where DataFixerUpper holds a DataResult, so a missing value leaves no
     * error message for callers to report.
     */
    private final Optional<Dynamic<T>> delegate;

    public OptionalDynamic(DynamicOps<T> ops, Optional<Dynamic<T>> delegate) {
        this.ops = ops;
        this.delegate = delegate;
    }

    public Optional<Dynamic<T>> result() {
        return delegate;
    }

    public OptionalDynamic<T> get(String key) {
        return delegate.map(dynamic -> dynamic.get(key)).orElseGet(() -> new OptionalDynamic<>(ops, Optional.empty()));
    }

    public int asInt(int defaultValue) {
        return delegate.map(dynamic -> dynamic.asInt(defaultValue)).orElse(defaultValue);
    }

    public long asLong(long defaultValue) {
        return delegate.map(dynamic -> dynamic.asLong(defaultValue)).orElse(defaultValue);
    }

    public double asDouble(double defaultValue) {
        return delegate.map(dynamic -> dynamic.asDouble(defaultValue)).orElse(defaultValue);
    }

    public String asString(String defaultValue) {
        return delegate.map(dynamic -> dynamic.asString(defaultValue)).orElse(defaultValue);
    }
}
