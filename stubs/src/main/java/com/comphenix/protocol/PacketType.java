// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol;

/**
 * A packet type, compared by identity; the client's play packets are the constants below.
 */
public class PacketType {

    private PacketType() {}

    public static class Play {
        public static class Client {
            public static final PacketType POSITION = new PacketType();
            public static final PacketType POSITION_LOOK = new PacketType();
            public static final PacketType LOOK = new PacketType();
            public static final PacketType USE_ENTITY = new PacketType();
            public static final PacketType ARM_ANIMATION = new PacketType();
            public static final PacketType BLOCK_DIG = new PacketType();
            public static final PacketType WINDOW_CLICK = new PacketType();
            public static final PacketType BLOCK_PLACE = new PacketType();
            public static final PacketType USE_ITEM = new PacketType();
        }
    }
}
