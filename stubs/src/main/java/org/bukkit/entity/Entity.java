// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.BoundingBox;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    int getEntityId();
    Location getLocation();
    World getWorld();
    BoundingBox getBoundingBox();
    double getHeight();
    float getFallDistance();
    boolean isOnGround();
    boolean isInsideVehicle();
    boolean isInWater();
    boolean isInLava();
}
