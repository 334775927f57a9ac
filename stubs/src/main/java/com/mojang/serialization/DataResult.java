// Stand-in for DataFixerUpper's DataResult: a success value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Results carry no Lifecycle in this stub, unlike DataFixerUpper, where success and error results
 * also hold one. Here a result counts as an error when message is non-null.
 */
public final class DataResult<R> {
    private final Optional<R> value;
    private final Supplier<String> message;

    private DataResult(Optional<R> value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(Optional.ofNullable(value), null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(Optional.empty(), message); }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(Optional.ofNullable(partial), message);
    }

    public record Error<R>(String message, Optional<R> partialValue) {}

    public boolean isSuccess() { return message == null; }

    public boolean isError() { return message != null; }

    public Optional<R> result() { return isSuccess() ? value : Optional.empty(); }

    public Optional<Error<R>> error() { return isError() ? Optional.of(new Error<>(message.get(), value)) : Optional.empty(); }

    public String message() { return isError() ? message.get() : null; }

    /** The value, or on error the partial value (empty if none). */
    public Optional<R> resultOrPartial() { return value; }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (isError()) onError.accept(message.get());
        return value;
    }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(message.get());
        return value.orElse(null);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(value.map(f), message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        if (value.isEmpty()) return new DataResult<>(Optional.empty(), message);
        DataResult<T> next = f.apply(value.get());
        if (message == null) return next;
        Supplier<String> combined = next.message == null ? message : () -> message.get() + "; " + next.message.get();
        return new DataResult<>(next.value, combined);
    }

    /** Prefixes the error message (used to say which field or element failed). */
    public DataResult<R> prefix(String where) {
        return isSuccess() ? this : new DataResult<>(value, () -> where + message.get());
    }

    @Override
    public String toString() { return isSuccess() ? "DataResult[" + value.orElse(null) + "]" : "DataResult.Error[" + message.get() + "]"; }
}
