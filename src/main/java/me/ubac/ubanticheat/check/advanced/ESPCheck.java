/*
 * Each tick, looks for another player in the same world, between 6 blocks and the configured
 * distance (default 25), who has no direct line of sight from this player yet is aimed at within 6
 * degrees of yaw and pitch. Each tick's result goes into a 60-entry window and a counter that
 * rises on suspicious ticks and falls by one on clean ones. The window ratio is tested only once
 * the counter exceeds 40. A ratio above 0.6 fails with 0.6; otherwise the buffer decays, and below
 * the counter gate it decays at 30% of the configured rate.
 */
package me.ubac.ubanticheat.check.advanced;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class ESPCheck extends Check {

    // Rolling history of tracking states — only flag if majority of recent ticks are suspicious
    private final Deque<Boolean> trackingHistory = new ArrayDeque<>();
    /**
     * Not bounded by the window size: it rises by one and falls by only one per tick, so it can
     * exceed 60. At zero, 41 suspicious ticks in a row pass the gate.
     */
    private int confirmedTrackingTicks = 0;
    private static final int HISTORY_SIZE = 60;
    private static final int CONFIRM_THRESHOLD = 40; // tracking count needed before the ratio is checked

    public ESPCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("esp", "ADVANCED", plugin, playerUUID);
    }

    @Override
    public void tick(PlayerData data) {
        Player player = Bukkit.getPlayer(playerUUID);
        if (player == null) return;

        double trackingDistance = plugin.getConfigManager().getCheckDouble(name, "min-tracking-distance", 25.0);
        Location playerLoc = player.getLocation();

        boolean foundSuspicious = false;

        // Look for a player in range that is aimed at precisely without line of sight
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(player)) continue;
            // Players in another world cannot be seen and have no distance to this one.
            if (!other.getWorld().equals(player.getWorld())) continue;
            double dist = playerLoc.distance(other.getLocation());
            if (dist < 6.0 || dist > trackingDistance) continue; // Standard range check

            boolean hasDirectLOS = hasLineOfSight(player, other);
            if (!hasDirectLOS && isAccuratelyLookingAt(player, other)) {
                foundSuspicious = true;
                // One matching player is enough to mark the whole tick.
                break;
            }
        }

        // Slide window
        if (trackingHistory.size() >= HISTORY_SIZE) trackingHistory.pollFirst();
        trackingHistory.addLast(foundSuspicious);
        if (foundSuspicious) confirmedTrackingTicks++;
        else confirmedTrackingTicks = Math.max(0, confirmedTrackingTicks - 1);

        // Majority rule
        if (confirmedTrackingTicks > CONFIRM_THRESHOLD) {
            // Example: counter 45 and 40 true entries out of 60 gives a ratio of about 0.667,
            // above 0.6, so fail(0.6).
            long trueCount = trackingHistory.stream().filter(b -> b).count();
            double ratio = (double) trueCount / trackingHistory.size();
            if (ratio > 0.6) {
                fail(0.6);
            } else {
                pass(plugin.getConfigManager().getBufferDecay(name));
            }
        } else {
            pass(plugin.getConfigManager().getBufferDecay(name) * 0.3);
        }
    }

    private boolean hasLineOfSight(Player viewer, Player target) {
        try {
            return viewer.hasLineOfSight(target);
        } catch (Exception e) {
            // An error counts as visible, so that tick cannot be marked suspicious.
            return true; // fallback — assume LOS exists on error
        }
    }

    private boolean isAccuratelyLookingAt(Player viewer, Player target) {
        Location viewerEye = viewer.getEyeLocation();
        // The aim point is one block above the target's feet.
        Location targetCenter = target.getLocation().add(0, 1, 0);

        double dx = targetCenter.getX() - viewerEye.getX();
        double dy = targetCenter.getY() - viewerEye.getY();
        double dz = targetCenter.getZ() - viewerEye.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 0.001) return false;

        // Yaw 0 faces +Z and grows toward -X, which is why -dx is the first argument to atan2.
        // Pitch is negated so that looking up gives a negative value.
        double expectedYaw = Math.toDegrees(Math.atan2(-dx, dz));
        double expectedPitch = Math.toDegrees(-Math.asin(dy / dist));
        
        // Use a tighter 6 degree window for accurate tracking checking
        double actualYaw = viewer.getLocation().getYaw();
        double actualPitch = viewer.getLocation().getPitch();

        // Both angles are mapped to [0, 360) and differences above 180 are folded, so 359 against
        // 1 gives 2.
        double yawDiff = Math.abs(normalizeAngle(actualYaw) - normalizeAngle(expectedYaw));
        if (yawDiff > 180) yawDiff = 360 - yawDiff;
        // Pitch is compared raw, because both values lie in about -90 to 90 and never wrap.
        double pitchDiff = Math.abs(actualPitch - expectedPitch);

        return yawDiff < 6.0 && pitchDiff < 6.0;
    }

    private double normalizeAngle(double angle) {
        // Java's % keeps the sign, so -90 % 360 is -90, which the next line moves to 270.
        angle = angle % 360;
        if (angle < 0) angle += 360;
        return angle;
    }

    @Override public void onMove(PlayerMoveEvent event, PlayerData data) {}
    @Override public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override public void onPacket(PacketEvent event, PlayerData data) {}
}
