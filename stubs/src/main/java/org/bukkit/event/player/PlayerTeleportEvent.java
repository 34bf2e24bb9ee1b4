// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** As on Paper, a teleport reaches only its own handlers, not those of PlayerMoveEvent. */
public class PlayerTeleportEvent extends PlayerMoveEvent {

    public PlayerTeleportEvent(Player player, Location from, Location to) {
        super(player, from, to);
    }
}
