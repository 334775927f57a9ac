// Stand-in for DataFixerUpper's Codec: decodes values from and encodes them to a DynamicOps tree (JSON here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Only parse and encodeStart exist here, while DataFixerUpper's Codec also extends Encoder and
 * Decoder, whose encode and decode work with Pair results.
 */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) { return DataResult.success(ops.createInt(value)); }
    };
    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::longValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long value) { return DataResult.success(ops.createLong(value)); }
    };
    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::floatValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float value) { return DataResult.success(ops.createFloat(value)); }
    };
    Codec<Double> DOUBLE = new Codec<>() {
        public <T> DataResult<Double> parse(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::doubleValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Double value) { return DataResult.success(ops.createDouble(value)); }
    };
    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) { return DataResult.success(ops.createBoolean(value)); }
    };
    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) { return DataResult.success(ops.createString(value)); }
    };

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    /** Decodes with `to` (which may fail) and encodes with `from`. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return ((DataResult<A>) from.apply(value)).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    /** Checks the value on both decoding and encoding. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<List<A>> listOf() {
        return sizeLimitedListOf(Integer.MAX_VALUE);
    }

    default Codec<List<A>> sizeLimitedListOf(int maxSize) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    if (items.size() > maxSize) errors.add("List too long: " + items.size() + " > " + maxSize);
                    for (int i = 0; i < items.size() && i < maxSize; i++) {
                        DataResult<A> r = self.parse(ops, items.get(i));
                        int index = i;
                        r.resultOrPartial(msg -> errors.add("[" + index + "] " + msg)).ifPresent(out::add);
                    }
                    List<A> list = Collections.unmodifiableList(out);
                    return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
                });
            }
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                if (value.size() > maxSize) return DataResult.error(() -> "List too long: " + value.size() + " > " + maxSize);
                List<T> out = new ArrayList<>();
                for (int i = 0; i < value.size(); i++) {
                    DataResult<T> r = self.encodeStart(ops, value.get(i)).prefix("[" + i + "] ");
                    if (r.isError()) return DataResult.error(r::message);
                    out.add(r.result().orElseThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }

    /** A map with any keys; for JSON the key codec must encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    entries.forEach((k, v) -> {
                        Optional<K> key = keyCodec.parse(ops, k).resultOrPartial(msg -> errors.add("key " + k + ": " + msg));
                        Optional<V> val = valueCodec.parse(ops, v).resultOrPartial(msg -> errors.add(k + ": " + msg));
                        if (key.isPresent() && val.isPresent()) out.put(key.get(), val.get());
                    });
                    Map<K, V> map = Collections.unmodifiableMap(out);
                    return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
                });
            }
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<T, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : value.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue()).prefix(e.getKey() + ": ");
                    if (k.isError()) return DataResult.error(k::message);
                    if (v.isError()) return DataResult.error(v::message);
                    out.put(k.result().orElseThrow(), v.result().orElseThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    /** A required field of an object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = input.get(ops.createString(name));
                if (value == null) return DataResult.error(() -> "Missing field \"" + name + "\"");
                return self.parse(ops, value).prefix(name + ": ");
            }
            public <T> DataResult<Map<T, T>> encode(A value, DynamicOps<T> ops, Map<T, T> output) {
                return self.encodeStart(ops, value).prefix(name + ": ").map(t -> { output.put(ops.createString(name), t); return output; });
            }
        };
    }

    /** An optional field: absent decodes to empty, empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = input.get(ops.createString(name));
                if (value == null) return DataResult.success(Optional.empty());
                DataResult<A> r = self.parse(ops, value).prefix(name + ": ");
                return r.isSuccess() ? r.map(Optional::of) : DataResult.error(r::message, Optional.empty());
            }
            public <T> DataResult<Map<T, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<T, T> output) {
                if (value.isEmpty()) return DataResult.success(output);
                return self.encodeStart(ops, value.get()).prefix(name + ": ").map(t -> { output.put(ops.createString(name), t); return output; });
            }
        };
    }

    /** An optional field with a default: absent decodes to the default, the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<T, T> input) {
                T value = input.get(ops.createString(name));
                if (value == null) return DataResult.success(defaultValue);
                DataResult<A> r = self.parse(ops, value).prefix(name + ": ");
                return r.isSuccess() ? r : DataResult.error(r::message, defaultValue);
            }
            public <T> DataResult<Map<T, T>> encode(A value, DynamicOps<T> ops, Map<T, T> output) {
                if (Objects.equals(value, defaultValue)) return DataResult.success(output);
                return self.encodeStart(ops, value).prefix(name + ": ").map(t -> { output.put(ops.createString(name), t); return output; });
            }
        };
    }
}
