/*
 * Flags upward moves from the ground that exceed the configured step height, raised by Jump Boost,
 * when such rises keep repeating. Only moves that start on ground are judged. Level or downward
 * moves and rises within the limit decay the buffer. Larger rises not explained by a climbable
 * source block or nearby stairs, slabs, carpet or steps are queued, and the average of the last
 * three queued rises decides a failure.
 */
package me.ubac.ubanticheat.check.movement;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;

/**
 * Step/Step-Up Detection Check
 *
 * - Skips climbable blocks (ladders, vines, scaffolding)
 * - Skips recent velocity and teleports
 * - Allows the higher first tick of a Jump Boost jump
 * - Requires the player to have been on ground
 */
public class StepCheck extends Check {

    /**
     * Raw rises above the limit, newest last, at most three; each is compared with the limit in
     * force when the average is taken, not when it was stored.
     */
    private final Deque<Double> stepSamples = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 3;

    public StepCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("step", "MOVEMENT", plugin, playerUUID);
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {
        Player player = event.getPlayer();
        if (event.getTo() == null) {
            return;
        }

        GameMode gameMode = player.getGameMode();
        if (gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) return;
        if (player.isFlying() || player.isInsideVehicle()) return;
        if (player.isGliding()) return;
        if (data.isRecentlyVelocitied()) return;
        if (data.isRecentlyTeleported()) return;
        if (data.isRecentlyRespawned()) return;
        // Only moves starting on ground are measured, so the rise in later ticks of a jump is not
        // judged.
        if (!data.isWasOnGround()) return;

        double dy = event.getTo().getY() - event.getFrom().getY();

        if (dy <= 0) {
            pass(plugin.getConfigManager().getBufferDecay("step") * 0.5);
            return;
        }

        // With Jump Boost II, amplifier 1, the default 0.6 becomes 0.6 + 2 * 0.1 = 0.8.
        double maxStep = plugin.getConfigManager().getCheckDouble("step", "max-step-height", 0.6);
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (effect.getType().getName().equals("JUMP_BOOST") ||
                    effect.getType().getName().equals("JUMP")) {
                // Each Jump Boost level lifts the first tick of a jump by 0.1, above 0.6 from
                // level III on, so the limit rises with it.
                maxStep += (effect.getAmplifier() + 1) * 0.1;
            }
        }

        if (dy <= maxStep) {
            pass(plugin.getConfigManager().getBufferDecay("step"));
            // A rise within the limit removes the newest queued rise, so isolated spikes fade
            // instead of adding up.
            if (!stepSamples.isEmpty()) stepSamples.pollLast();
            return;
        }

        // Skip if player is on climbable block (ladder/vine)
        if (isClimbable(event.getFrom().getBlock())) return;

        // Skip if player is near stairs, slabs or carpet
        if (isNearStairsOrSlab(event.getTo())) return;

        // Rises exempted above leave the queue untouched, neither adding to it nor removing from
        // it.
        if (stepSamples.size() >= SAMPLE_SIZE) {
            stepSamples.pollFirst();
        }
        stepSamples.addLast(dy);

        double avgStep = stepSamples.stream().mapToDouble(Double::doubleValue).average().orElse(0);

        // Rises of 1.0 and 1.0 against a 0.6 limit average 1.0, above 0.65, and fail with 1.5 +
        // 0.4 * 5.0 = 3.5; this queue is not cleared after a failure.
        if (stepSamples.size() >= 2 && avgStep > maxStep + 0.05) {
            fail(1.5 + (avgStep - maxStep) * 5.0);
        }
    }

    /**
     * Matches by material name, so any material whose name contains one of the three words counts.
     */
    private boolean isClimbable(Block block) {
        String name = block.getType().name();
        return name.contains("LADDER") || name.contains("VINE") || name.contains("SCAFFOLDING");
    }

    /**
     * Looks at the 3x3 area of blocks one level below the destination block, including the block
     * directly under it.
     */
    private boolean isNearStairsOrSlab(Location loc) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Block b = loc.getBlock().getRelative(dx, -1, dz);
                String name = b.getType().name();
                if (name.contains("STAIR") || name.contains("SLAB") || name.contains("STEP") || name.contains("CARPET")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override public void onPacket(PacketEvent event, PlayerData data) {}
    @Override public void tick(PlayerData data) {}
}
