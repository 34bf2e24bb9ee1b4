// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.util;

/**
 * An axis-aligned box given by two corners.
 */
public class BoundingBox {

    private final double[] min;
    private final double[] max;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        min = new double[]{Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)};
        max = new double[]{Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)};
    }

    public double getMinX() { return min[0]; }
    public double getMinY() { return min[1]; }
    public double getMinZ() { return min[2]; }
    public double getMaxX() { return max[0]; }
    public double getMaxY() { return max[1]; }
    public double getMaxZ() { return max[2]; }

    /** Grows every side by the given amount and returns this box. */
    public BoundingBox expand(double expansion) {
        for (int i = 0; i < 3; i++) {
            min[i] -= expansion;
            max[i] += expansion;
        }
        return this;
    }

    /**
     * The first point within maxDistance where the ray enters the box (the start itself when it
     * lies inside), by the slab method; null when the ray misses.
     */
    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        double[] s = {start.getX(), start.getY(), start.getZ()};
        double length = direction.length();
        double[] d = {direction.getX() / length, direction.getY() / length, direction.getZ() / length};
        double near = 0;
        double far = maxDistance;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (s[i] < min[i] || s[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - s[i]) / d[i];
            double t2 = (max[i] - s[i]) / d[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        if (near > far) return null;
        return new RayTraceResult(new Vector(s[0] + d[0] * near, s[1] + d[1] * near, s[2] + d[2] * near), null);
    }
}
