// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

/**
 * A packet's fields, grouped by type and read or written by index within each type.
 */
public class PacketContainer {

    private final PacketType type;
    private final StructureModifier<Double> doubles = new StructureModifier<>();
    private final StructureModifier<Float> floats = new StructureModifier<>();
    private final StructureModifier<Integer> integers = new StructureModifier<>();
    private final StructureModifier<EnumWrappers.PlayerDigType> digTypes = new StructureModifier<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() { return type; }
    public StructureModifier<Double> getDoubles() { return doubles; }
    public StructureModifier<Float> getFloat() { return floats; }
    public StructureModifier<Integer> getIntegers() { return integers; }
    public StructureModifier<EnumWrappers.PlayerDigType> getPlayerDigTypes() { return digTypes; }
}
