// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketListener;

public interface ProtocolManager {
    void addPacketListener(PacketListener listener);
}
