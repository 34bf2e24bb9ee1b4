// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit;

import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    Block getBlockAt(int x, int y, int z);
    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance,
                                    Predicate<? super Entity> filter);
}
