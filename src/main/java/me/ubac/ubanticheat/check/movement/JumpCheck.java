package me.ubac.ubanticheat.check.movement;

import com.comphenix.protocol.events.PacketEvent;

import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;

/**
 * Jump Height Detection Check
 */
public class JumpCheck extends Check {

    /**
     * Jump state lives across move events and is reset once the landing has been judged, or
     * replaced when a new jump leaves the ground.
     */
    private double maxJumpY = 0.0;
    private boolean jumpDetected = false;
    private double groundY = 0.0;

    public JumpCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("jump", "MOVEMENT", plugin, playerUUID);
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
        if (isInOrNearLiquid(player)) return;

        double dy = event.getTo().getY() - event.getFrom().getY();

        // Detect jump start
        if (data.isWasOnGround() && dy > 0.41) {
            // Tracking starts only from the ground, with an upward move above 0.41. A smaller
            // first rise never starts a jump. A jump that an exemption kept from being judged is
            // dropped here, so its ground height is not used for the next.
            jumpDetected = true;
            maxJumpY = event.getTo().getY();
            // The jump height is measured from where the upward move started.
            groundY = event.getFrom().getY();
        }

        if (jumpDetected) {
            if (dy > 0) {
                maxJumpY = Math.max(maxJumpY, event.getTo().getY());
            }

            // The jump is judged at the first move that is not rising, after at least 2 airborne
            // ticks, so maxJumpY holds the peak.
            if (dy <= 0 && data.getAirTicks() >= 2) {
                double jumpHeight = maxJumpY - groundY;
                double maxHeight = plugin.getConfigManager().getCheckDouble("jump", "max-jump-height", 1.25);

                for (PotionEffect effect : player.getActivePotionEffects()) {
                    if (effect.getType().getName().equals("JUMP_BOOST") ||
                            effect.getType().getName().equals("JUMP")) {
                        // Each Jump Boost level adds 0.6 to the allowed height. Amplifier 1 (level
                        // II) raises the default 1.25 to 2.45.
                        maxHeight += (effect.getAmplifier() + 1) * 0.6;
                    }
                }

                // Small tolerance above the allowed height
                if (jumpHeight > maxHeight + 0.08) {
                    // Example: a 1.5 jump against 1.25 exceeds the 0.08 tolerance and fails with
                    // weight 1.5 + 0.25·2 = 2.0.
                    fail(1.5 + (jumpHeight - maxHeight) * 2.0);
                } else {
                    pass(plugin.getConfigManager().getBufferDecay("jump"));
                }

                // Clearing the state lets the next jump from the ground start fresh tracking.
                jumpDetected = false;
                maxJumpY = 0.0;
                groundY = 0.0;
            }
        }
    }

    private boolean isInOrNearLiquid(Player player) {
        return player.isInWater() || player.isInLava() ||
               player.getLocation().getBlock().isLiquid() ||
               player.getLocation().getBlock().getRelative(0, -1, 0).isLiquid();
    }

    @Override public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override public void onPacket(PacketEvent event, PlayerData data) {}
    @Override public void tick(PlayerData data) {}
}
