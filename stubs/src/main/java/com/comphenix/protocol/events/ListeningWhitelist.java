// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Set;

/** The packet types a listener is given. */
public class ListeningWhitelist {

    private final Set<PacketType> types;

    ListeningWhitelist(Set<PacketType> types) {
        this.types = types;
    }

    public Set<PacketType> getTypes() { return types; }
}
