// Stand-in host (see README): a world of blocks set by the console, AIR elsewhere.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class StandInWorld implements World {

    private final StandInServer server;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    StandInWorld(StandInServer server) {
        this.server = server;
    }

    void setBlock(int x, int y, int z, Material material) {
        if (material == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), material);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    /**
     * The nearest player in this world passing the filter whose box the ray enters within
     * maxDistance.
     */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance,
                                           Predicate<? super Entity> filter) {
        RayTraceResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Only online players are tested, where Bukkit traces every entity of the world.
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() != this || !filter.test(player)) continue;
            RayTraceResult hit = player.getBoundingBox().rayTrace(start.toVector(), direction, maxDistance);
            if (hit == null) continue;
            double distance = hit.getHitPosition().distance(start.toVector());
            if (distance < nearestDistance) {
                nearest = new RayTraceResult(hit.getHitPosition(), player);
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private class StandInBlock implements Block {

        private final int x;
        private final int y;
        private final int z;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

        @Override
        public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }

        @Override
        public Block getRelative(int modX, int modY, int modZ) { return new StandInBlock(x + modX, y + modY, z + modZ); }
    }
}
