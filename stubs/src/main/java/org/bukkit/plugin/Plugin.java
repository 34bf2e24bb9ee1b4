// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.plugin;

public interface Plugin {
    void onEnable();
    void onDisable();
}
