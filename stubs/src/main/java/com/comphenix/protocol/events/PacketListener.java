// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol.events;

public interface PacketListener {
    void onPacketReceiving(PacketEvent event);
    ListeningWhitelist getReceivingWhitelist();
}
