// Stand-in for ProtocolLib (see README): only what UBAntiCheat calls, same names and kinds.
package com.comphenix.protocol;

/**
 * Hands out the packet manager that the host installed when it started.
 */
public class ProtocolLibrary {

    private static ProtocolManager protocolManager;

    public static ProtocolManager getProtocolManager() { return protocolManager; }
}
