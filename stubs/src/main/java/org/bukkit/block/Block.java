// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
    boolean isLiquid();
    Block getRelative(int modX, int modY, int modZ);
}
