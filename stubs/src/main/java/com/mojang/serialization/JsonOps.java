// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement createInt(int value) { return new JsonPrimitive(value); }
    @Override public JsonElement createLong(long value) { return new JsonPrimitive(value); }
    @Override public JsonElement createFloat(float value) { return new JsonPrimitive(value); }
    @Override public JsonElement createDouble(double value) { return new JsonPrimitive(value); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<JsonElement, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach((k, v) -> object.add(k.getAsString(), v));
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // A JSON boolean is rejected here as not a number, whereas DataFixerUpper's JsonOps reads
        // true and false as the numbers 1 and 0.
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()) {
            return DataResult.success(input.getAsNumber());
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // A JSON number is rejected here as not a boolean, whereas DataFixerUpper's JsonOps also
        // accepts numbers and maps them to true or false.
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean()) {
            return DataResult.success(input.getAsBoolean());
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input != null && input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()) {
            return DataResult.success(input.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input == null || !input.isJsonArray()) return DataResult.error(() -> "Not a list: " + input);
        return DataResult.success(new ArrayList<>(input.getAsJsonArray().asList()));
    }

    @Override
    public DataResult<Map<JsonElement, JsonElement>> getMap(JsonElement input) {
        if (input == null || !input.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
        Map<JsonElement, JsonElement> entries = new LinkedHashMap<>();
        input.getAsJsonObject().entrySet().forEach(e -> entries.put(new JsonPrimitive(e.getKey()), e.getValue()));
        return DataResult.success(entries);
    }
}
