package me.ubac.ubanticheat.check.world;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Flags attacks where the attacker's look ray misses the target's enlarged hitbox and the eye
 * stays farther than the configured distance from it over several hits.
 */
public class HitboxCheck extends Check {

    // Recent distances from the attacker's eye to the missed target hitbox
    private final Deque<Double> missSamples = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 5;

    public HitboxCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("hitbox", "WORLD", plugin, playerUUID);
    }

    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        if (!(event.getDamager() instanceof Player)) return;
        // A sweep onto entities beside the target, or thorns, is no hit that the attacker aimed.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;
        Player attacker = (Player) event.getDamager();
        if (!(event.getEntity() instanceof LivingEntity)) return;

        LivingEntity target = (LivingEntity) event.getEntity();

        // Compute expected hitbox with ping compensation
        int ping = attacker.getPing();
        // Adds 0.2 blocks per 300 ms of ping, capped at 0.4 from 600 ms; at 150 ms it adds 0.1, so
        // the box grows by 0.2 on each side.
        double pingCompensation = Math.min(ping / 300.0 * 0.2, 0.4);
        double hitboxExpand = 0.1 + pingCompensation;

        // Get entity bounding box expanded for lag
        BoundingBox targetBox = target.getBoundingBox().expand(hitboxExpand);

        // Get player eye location and look direction
        Vector eye = attacker.getEyeLocation().toVector();
        Vector direction = attacker.getEyeLocation().getDirection().normalize();

        double maxMiss = plugin.getConfigManager().getCheckDouble("hitbox", "max-distance-from-hitbox", 0.5);

        // Check whether the look ray hits the expanded box
        boolean hit = targetBox.rayTrace(eye, direction, 8.0) != null;

        // The ray is cast only 8 blocks, so a box farther along the look direction counts as a
        // miss.
        if (!hit) {
            // Compute distance from the eye to the nearest point of the box
            double closestDist = getDistanceToBox(eye, targetBox);
            // Misses within maxMiss of the eye change neither the samples nor the buffer.
            if (closestDist > maxMiss) {
                if (missSamples.size() >= SAMPLE_SIZE) missSamples.pollFirst();
                missSamples.addLast(closestDist);

                double avgMiss = missSamples.stream().mapToDouble(Double::doubleValue).average().orElse(0);
                // Needs at least 3 of up to 5 samples; an average of 1.0 block gives a weight of
                // 2.5.
                if (missSamples.size() >= 3 && avgMiss > maxMiss) {
                    fail(1.0 + avgMiss * 1.5);
                }
            }
        } else {
            // A hit removes only the newest miss, easing the window rather than clearing it.
            if (!missSamples.isEmpty()) missSamples.pollLast();
            pass(plugin.getConfigManager().getBufferDecay("hitbox"));
        }
    }

    /**
     * Clamps each coordinate into the box to get its nearest point; a point inside the box yields
     * 0. ReachCheck measures with it too.
     */
    public static double getDistanceToBox(Vector point, BoundingBox box) {
        double cx = Math.max(box.getMinX(), Math.min(point.getX(), box.getMaxX()));
        double cy = Math.max(box.getMinY(), Math.min(point.getY(), box.getMaxY()));
        double cz = Math.max(box.getMinZ(), Math.min(point.getZ(), box.getMaxZ()));
        return point.distance(new Vector(cx, cy, cz));
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}

    @Override
    public void onPacket(PacketEvent event, PlayerData data) {}

    @Override
    public void tick(PlayerData data) {}
}
