// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.EventObject;

import org.bukkit.entity.Player;

public class PacketEvent extends EventObject {

    private final PacketContainer packet;
    private final Player player;

    private PacketEvent(Object source, PacketContainer packet, Player player) {
        super(source);
        this.packet = packet;
        this.player = player;
    }

    /** A packet that the client sent. */
    public static PacketEvent fromClient(Object source, PacketContainer packet, Player client) {
        return new PacketEvent(source, packet, client);
    }

    public PacketContainer getPacket() { return packet; }
    public PacketType getPacketType() { return packet.getType(); }
    public Player getPlayer() { return player; }
}
