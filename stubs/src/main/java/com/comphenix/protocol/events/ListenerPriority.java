// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol.events;

public enum ListenerPriority {
    NORMAL
}
