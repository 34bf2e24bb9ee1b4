// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
}
