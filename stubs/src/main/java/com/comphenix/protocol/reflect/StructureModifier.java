// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of one type in a packet; reading a field the packet lacks throws.
 */
public class StructureModifier<T> {

    private final List<T> values = new ArrayList<>();

    public T read(int fieldIndex) {
        return values.get(fieldIndex);
    }

    public StructureModifier<T> write(int fieldIndex, T value) {
        while (values.size() <= fieldIndex) values.add(null);
        values.set(fieldIndex, value);
        return this;
    }
}
