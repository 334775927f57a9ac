// Stand-in for NeoForge 21.1's AttachmentType: a default-value factory plus an optional codec for saving.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> serializer;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public T createDefault() { return defaultValue.get(); }
    /** The codec attachments of this type are saved with, or null if they are not saved. */
    public Codec<T> serializer() { return serializer; }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> serializer;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(Codec<T> codec) {
            this.serializer = codec;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
