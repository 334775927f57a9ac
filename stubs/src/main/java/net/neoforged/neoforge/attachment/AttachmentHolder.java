// Stand-in for NeoForge 21.1's AttachmentHolder: keeps attachments in a map; the start saves/loads them as JSON.
package net.neoforged.neoforge.attachment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    @Override public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault();
            attachments.put(type, value);
        }
        return value;
    }

    @Override public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    @Override public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    @SuppressWarnings("unchecked")
    @Override public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    /** Every attachment whose type has a codec, keyed by the type's id in NeoForgeRegistries.ATTACHMENT_TYPES. */
    public JsonObject writeAttachments() {
        // This stub saves attachments as JSON through each type's Codec, while NeoForge's holder
        // writes them to NBT.
        JsonObject out = new JsonObject();
        attachments.forEach((type, value) -> {
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id != null && type.serializer() != null) out.add(id.toString(), encode(type, value));
        });
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encode(AttachmentType<T> type, Object value) {
        return type.serializer().encodeStart(JsonOps.INSTANCE, (T) value).getOrThrow();
    }

    /** Reads what writeAttachments wrote; entries of unknown types or that fail to parse are skipped. */
    public void readAttachments(JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type != null && type.serializer() != null) read(type, entry.getValue());
        }
    }

    private <T> void read(AttachmentType<T> type, JsonElement json) {
        Codec<T> codec = type.serializer();
        codec.parse(JsonOps.INSTANCE, json).result().ifPresent(value -> attachments.put(type, value));
    }
}
