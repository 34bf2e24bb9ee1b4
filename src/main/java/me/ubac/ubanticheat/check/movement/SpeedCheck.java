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
 * Horizontal Speed Detection Check
 *
 * - Skips ice, slime, soul sand/soil, stairs and slabs
 * - Averages excess speed over several samples
 * - Requires the player to be on ground for a few ticks
 * - Scales the limit with Speed potion effects
 */
public class SpeedCheck extends Check {

    /**
     * Holds the most recent speed excesses over the limit, at most SAMPLE_SIZE of them.
     */
    private final Deque<Double> excessSamples = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 4;

    public SpeedCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("speed", "MOVEMENT", plugin, playerUUID);
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {
        Player player = event.getPlayer();
        if (event.getTo() == null) {
            return;
        }
        Location from = event.getFrom();
        Location to = event.getTo();

        // Skip if player is in spectator/creative
        GameMode gameMode = player.getGameMode();
        if (gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) return;

        // Skip if flying
        if (player.isFlying() || player.getAllowFlight()) return;

        // Skip if in vehicle
        if (player.isInsideVehicle()) return;

        // Elytra exception
        if (player.isGliding()) return;

        // Recent velocity exception
        if (data.isRecentlyVelocitied()) return;

        // Recent teleport exception
        if (data.isRecentlyTeleported()) return;

        // Require player to be on-ground with at least 2 ticks
        if (data.getOnGroundTicks() < 2) return;

        // Skip if standing on ice or slime
        if (isOnIceOrSlime(player)) return;

        // Skip if on soul sand or soul soil
        if (isOnSoulSand(player)) return;

        // Skip if player has Dolphin's Grace
        if (isUsingDolphinsGrace(player)) return;

        // Skip if on stairs/slabs
        if (isOnStairsOrSlabs(player)) return;

        // Calculate horizontal distance
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        // Only horizontal distance counts; Y movement is ignored.
        double horizontalSpeed = Math.sqrt(dx * dx + dz * dz);

        // Skip if movement is negligible
        if (horizontalSpeed < 0.001) return;

        // Allowance for sprinting, Speed and Jump Boost effects
        double baseSpeed = 0.2873;
        // Sprinting adds 30% of the base speed.
        double sprintBonus = player.isSprinting() ? baseSpeed * 0.3 : 0;
        double speedLevel = 0;
        double jumpBoost = 0;
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (effect.getType().getName().equals("SPEED")) {
                // If several SPEED effects are listed, the last one seen sets the level (amplifier
                // + 1).
                speedLevel = effect.getAmplifier() + 1;
            }
            if (effect.getType().getName().equals("JUMP_BOOST") ||
                    effect.getType().getName().equals("JUMP")) {
                // Jump Boost adds 0.02 per level, for jumping while moving.
                jumpBoost = (effect.getAmplifier() + 1) * 0.02;
            }
        }

        // Example: sprinting with Speed II gives 0.2873 + 0.0862 + 2·0.2·0.2873 ≈ 0.4884. The
        // default tolerance raises this to about 0.5134.
        double maxAllowed = baseSpeed + sprintBonus + (speedLevel * 0.2 * baseSpeed) + jumpBoost;
        double tolerance = plugin.getConfigManager().getCheckDouble("speed", "tolerance", 0.025);
        maxAllowed += tolerance;

        if (horizontalSpeed > maxAllowed) {
            double excess = horizontalSpeed - maxAllowed;

            // The window stays bounded at SAMPLE_SIZE by dropping the oldest sample.
            if (excessSamples.size() >= SAMPLE_SIZE) {
                excessSamples.pollFirst();
            }
            excessSamples.addLast(excess);

            // Averaging means a single spike cannot flag. It is diluted by the other samples in
            // the window.
            double avgExcess = excessSamples.stream().mapToDouble(Double::doubleValue).average().orElse(0);

            // Require a full set of samples before flagging
            if (excessSamples.size() >= SAMPLE_SIZE && avgExcess > 0.03) {
                // Flags only with a full window of 4 and an average above 0.03. An average excess
                // of 0.1 weighs 1.5.
                fail(1.0 + (avgExcess * 5.0));
            }
        } else {
            // A legal move removes only the newest excess, so a steady overspeed keeps refilling
            // the window.
            if (!excessSamples.isEmpty()) {
                excessSamples.pollLast();
            }
            pass(plugin.getConfigManager().getBufferDecay("speed"));
        }
    }

    private boolean isOnIceOrSlime(Player player) {
        // Only the single block under the feet is checked. Any name containing ICE or SLIME
        // matches.
        Block below = player.getLocation().getBlock().getRelative(0, -1, 0);
        String name = below.getType().name();
        return name.contains("ICE") || name.contains("SLIME");
    }

    private boolean isOnSoulSand(Player player) {
        // Like the ice test, this checks only the block directly below.
        Block below = player.getLocation().getBlock().getRelative(0, -1, 0);
        return below.getType().name().contains("SOUL_SAND") || below.getType().name().contains("SOUL_SOIL");
    }

    private boolean isUsingDolphinsGrace(Player player) {
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (effect.getType().getName().equals("DOLPHINS_GRACE")) return true;
        }
        return false;
    }

    private boolean isOnStairsOrSlabs(Player player) {
        // Any name containing STAIRS or SLAB matches, for every wood or stone variant.
        Block below = player.getLocation().getBlock().getRelative(0, -1, 0);
        String name = below.getType().name();
        return name.contains("STAIRS") || name.contains("SLAB");
    }

    @Override public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override public void onPacket(PacketEvent event, PlayerData data) {}
    @Override public void tick(PlayerData data) {}
}
