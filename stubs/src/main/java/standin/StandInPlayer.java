// Stand-in host (see README): a player whose state comes only from the console's commands.
package standin;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.BoundingBox;

/**
 * 1.8 high, 0.6 wide, eyes 1.62 above the feet; holds only the permissions granted to it.
 */
public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final int entityId;
    private final UUID uniqueId;
    final Set<String> permissions = new HashSet<>();
    final Map<String, PotionEffect> effects = new LinkedHashMap<>();
    Location location;
    boolean onGround = true;
    float fallDistance;
    double health = 20;
    int ping;
    GameMode gameMode = GameMode.SURVIVAL;
    boolean gliding;
    boolean flying;
    boolean allowFlight;
    boolean sprinting;
    boolean insideVehicle;
    boolean inWater;
    boolean inLava;
    ItemStack hand = new ItemStack(Material.AIR);

    StandInPlayer(StandInServer server, String name, int entityId, Location location) {
        this.server = server;
        this.name = name;
        this.entityId = entityId;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.location = location;
    }

    @Override public void sendMessage(String message) { server.print("[to " + name + "] " + message); }
    /**
     * Only permissions added here count; Bukkit also grants an unset permission whose default is
     * true, and op-default ones to ops.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public int getEntityId() { return entityId; }
    @Override public Location getLocation() { return location.clone(); }
    /**
     * Eye height stays 1.62 and height 1.8 in any pose; on a real server sneaking, swimming or
     * gliding lowers both.
     */
    @Override public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public double getHeight() { return 1.8; }
    @Override public float getFallDistance() { return fallDistance; }
    @Override public boolean isOnGround() { return onGround; }
    @Override public boolean isInsideVehicle() { return insideVehicle; }
    @Override public boolean isInWater() { return inWater; }
    @Override public boolean isInLava() { return inLava; }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    @Override public boolean isGliding() { return gliding; }
    @Override public double getHealth() { return health; }
    @Override public int getPing() { return ping; }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public boolean getAllowFlight() { return allowFlight; }
    @Override public boolean isFlying() { return flying; }
    @Override public boolean isSprinting() { return sprinting; }
    @Override public PlayerInventory getInventory() { return () -> hand; }

    @Override
    public BoundingBox getBoundingBox() {
        return new BoundingBox(location.getX() - 0.3, location.getY(), location.getZ() - 0.3,
                location.getX() + 0.3, location.getY() + 1.8, location.getZ() + 0.3);
    }

    /**
     * False when the other is in another world or a block that is not AIR stands on the segment
     * between the two eyes.
     */
    @Override
    public boolean hasLineOfSight(Entity other) {
        if (other.getWorld() != getWorld()) return false;
        Location from = getEyeLocation();
        Location to = ((LivingEntity) other).getEyeLocation();
        double length = from.distance(to);
        for (double t = 0; t <= length; t += 0.05) {
            double f = t / length;
            Location at = from.clone().add((to.getX() - from.getX()) * f, (to.getY() - from.getY()) * f,
                    (to.getZ() - from.getZ()) * f);
            // Any non-AIR block stops the sight here, water included, where the server's own trace
            // passes through fluids.
            if (at.getBlock().getType() != Material.AIR) return false;
        }
        return true;
    }
}
