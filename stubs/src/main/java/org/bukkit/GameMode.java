// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
