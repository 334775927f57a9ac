// Stand-in for the Sympathetic Attributes core's DeathBehavior: whether a grant survives its holder's death.
package dev.fatsanfatih.sympatheticattributes.api.source;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum DeathBehavior {
    REMOVE_ON_DEATH,
    PERSIST_ON_DEATH;

    public static final Codec<DeathBehavior> CODEC = Codec.STRING.comapFlatMap(s -> {
        for (DeathBehavior b : values()) if (b.name().equalsIgnoreCase(s)) return DataResult.success(b);
        return DataResult.error(() -> "unknown death behavior: " + s);
    }, b -> b.name().toLowerCase(java.util.Locale.ROOT));
}
