/* Stand-in for the host: DataFixerUpper's Dynamic, a value of some data format read through its DynamicOps. */
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public OptionalDynamic<T> get(String key) {
        // An absent key gives a plain empty Optional here, whereas DataFixerUpper's Dynamic
        // returns a DataResult that carries an error message.
        return new OptionalDynamic<>(ops, ops.get(value, key).map(found -> new Dynamic<>(ops, found)));
    }

    public int asInt(int defaultValue) {
        return ops.getNumberValue(value).map(Number::intValue).orElse(defaultValue);
    }

    public long asLong(long defaultValue) {
        return ops.getNumberValue(value).map(Number::longValue).orElse(defaultValue);
    }

    public double asDouble(double defaultValue) {
        return ops.getNumberValue(value).map(Number::doubleValue).orElse(defaultValue);
    }

    public String asString(String defaultValue) {
        return ops.getStringValue(value).orElse(defaultValue);
    }
}
