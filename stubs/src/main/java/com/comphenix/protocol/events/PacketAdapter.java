// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * A listener for the listed packet types only; a subclass overrides what it handles.
 */
public abstract class PacketAdapter implements PacketListener {

    protected Plugin plugin;
    private final ListeningWhitelist receivingWhitelist;

    public PacketAdapter(Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
        this.plugin = plugin;
        this.receivingWhitelist = new ListeningWhitelist(Set.of(types));
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {}

    @Override
    public ListeningWhitelist getReceivingWhitelist() { return receivingWhitelist; }
}
