// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.util;

import org.bukkit.entity.Entity;

public class RayTraceResult {

    private final Vector hitPosition;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, Entity hitEntity) {
        this.hitPosition = hitPosition;
        this.hitEntity = hitEntity;
    }

    public Vector getHitPosition() { return hitPosition; }
    public Entity getHitEntity() { return hitEntity; }
}
