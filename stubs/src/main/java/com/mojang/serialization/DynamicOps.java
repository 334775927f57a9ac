// Stand-in for DataFixerUpper's DynamicOps: builds and reads one tree format (T) for the codecs.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);
    T createLong(long value);
    T createFloat(float value);
    T createDouble(double value);
    T createBoolean(boolean value);
    T createString(String value);
    T createList(List<T> values);
    T createMap(Map<T, T> entries);

    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<List<T>> getList(T input);
    /** Entries of a map, in order, with keys as T (strings for JSON). */
    DataResult<Map<T, T>> getMap(T input);
}
