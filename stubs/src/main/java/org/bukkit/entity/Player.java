// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity {
    int getPing();
    GameMode getGameMode();
    boolean getAllowFlight();
    boolean isFlying();
    boolean isSprinting();
    PlayerInventory getInventory();
}
