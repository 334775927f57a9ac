// Stand-in for Minecraft 1.21.1's StringRepresentable: things with a serialized name; fromEnum gives a by-name codec.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.STRING.comapFlatMap(name -> {
            for (E e : values.get()) if (e.getSerializedName().equals(name)) return DataResult.success(e);
            return DataResult.error(() -> "Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
