// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol;

/**
 * A packet type, compared by identity; the client's play packets are the constants below.
 */
public class PacketType {

    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    public static class Play {
        public static class Client {
            public static final PacketType POSITION = new PacketType("POSITION");
            public static final PacketType POSITION_LOOK = new PacketType("POSITION_LOOK");
            public static final PacketType LOOK = new PacketType("LOOK");
            public static final PacketType USE_ENTITY = new PacketType("USE_ENTITY");
            public static final PacketType ARM_ANIMATION = new PacketType("ARM_ANIMATION");
            public static final PacketType BLOCK_DIG = new PacketType("BLOCK_DIG");
            public static final PacketType WINDOW_CLICK = new PacketType("WINDOW_CLICK");
            public static final PacketType BLOCK_PLACE = new PacketType("BLOCK_PLACE");
            public static final PacketType USE_ITEM = new PacketType("USE_ITEM");
        }
    }
}
