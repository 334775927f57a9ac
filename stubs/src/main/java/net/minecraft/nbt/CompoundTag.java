// Stand-in for Minecraft 1.21.1's CompoundTag: a typed key/value map; the host saves it as JSON ([type, value] per key).
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag {
    /**
     * Keys keep insertion order here, so getAllKeys and toJson list them as they were put;
     * Minecraft's CompoundTag keeps its entries in a hash map with no set order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> getAllKeys() { return values.keySet(); }
    public boolean isEmpty() { return values.isEmpty(); }
    public int size() { return values.size(); }
    public void remove(String key) { values.remove(key); }

    public void putByte(String key, byte v) { values.put(key, v); }
    public void putShort(String key, short v) { values.put(key, v); }
    public void putInt(String key, int v) { values.put(key, v); }
    public void putLong(String key, long v) { values.put(key, v); }
    public void putFloat(String key, float v) { values.put(key, v); }
    public void putDouble(String key, double v) { values.put(key, v); }
    public void putBoolean(String key, boolean v) { values.put(key, (byte) (v ? 1 : 0)); }
    public void putString(String key, String v) { values.put(key, v); }
    /**
     * A UUID is held as a UUID object, where Minecraft writes it as an int array of four.
     */
    public void putUUID(String key, UUID v) { values.put(key, v); }
    /**
     * Returns the tag just stored, while Minecraft's put returns the value that was under the key
     * before, or null.
     */
    public CompoundTag put(String key, CompoundTag v) { values.put(key, v); return v; }

    private Number number(String key) { return values.get(key) instanceof Number n ? n : 0; }
    public byte getByte(String key) { return number(key).byteValue(); }
    public short getShort(String key) { return number(key).shortValue(); }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return values.get(key) instanceof String s ? s : ""; }
    public boolean hasUUID(String key) { return values.get(key) instanceof UUID; }
    public UUID getUUID(String key) {
        if (values.get(key) instanceof UUID u) return u;
        throw new IllegalArgumentException("No UUID under " + key);
    }
    public CompoundTag getCompound(String key) { return values.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    public JsonObject toJson() {
        JsonObject out = new JsonObject();
        values.forEach((k, v) -> {
            JsonArray entry = new JsonArray();
            String type = v instanceof CompoundTag ? "compound" : v instanceof UUID ? "uuid" : v.getClass().getSimpleName().toLowerCase();
            entry.add(type);
            if (v instanceof CompoundTag t) entry.add(t.toJson());
            else if (v instanceof Number n) entry.add(n);
            else entry.add(v.toString());
            out.add(k, entry);
        });
        return out;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonArray entry = e.getValue().getAsJsonArray();
            JsonElement v = entry.get(1);
            Object value = switch (entry.get(0).getAsString()) {
                case "compound" -> fromJson(v.getAsJsonObject());
                case "uuid" -> UUID.fromString(v.getAsString());
                case "byte" -> v.getAsByte();
                case "short" -> v.getAsShort();
                case "integer" -> v.getAsInt();
                case "long" -> v.getAsLong();
                case "float" -> v.getAsFloat();
                case "double" -> v.getAsDouble();
                default -> v.getAsString();
            };
            tag.values.put(e.getKey(), value);
        }
        return tag;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return toJson().toString(); }
}
