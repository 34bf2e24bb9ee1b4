package me.ubac.ubanticheat.check.movement;

import com.comphenix.protocol.events.PacketEvent;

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
 * Fly Detection Check
 *
 * Exceptions:
 * - Elytra (player is gliding, not flying)
 * - Water (submerged players float/swim)
 * - Levitation/slow-falling potion effects
 * - Ladders, vines and scaffolding
 * - Recent teleports
 */
public class FlyCheck extends Check {

    /**
     * "fly" is the key this check passes to every config lookup below.
     */
    public FlyCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("fly", "MOVEMENT", plugin, playerUUID);
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {
        Player player = event.getPlayer();
        // Without a destination there is no vertical change to measure, so the move is ignored.
        if (event.getTo() == null) {
            return;
        }

        // Skip creative and spectator modes
        GameMode gameMode = player.getGameMode();
        if (gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) return;
        // getAllowFlight() also skips players who may fly but are currently on foot.
        if (player.getAllowFlight() || player.isFlying()) return;

        // Vehicle exception
        if (player.isInsideVehicle()) return;

        // Elytra exception - player is legitimately gliding
        if (player.isGliding()) return;

        // Velocity exception - knockback can put players in air
        if (data.isRecentlyVelocitied()) return;

        // Teleport exception - player just teleported
        if (data.isRecentlyTeleported()) return;

        // Respawn exception - just respawned
        if (data.isRecentlyRespawned()) return;

        // Recent elytra use exception
        if (System.currentTimeMillis() - data.getLastElytraTime() < 3000L) return;

        // Water/liquid exception
        if (isInOrNearLiquid(event.getTo())) return;

        // Ladder/vine exception
        if (isNearClimbable(player)) return;

        // Levitation/Slow Falling potion exception
        if (hasLevitationOrSlowFall(player)) return;

        // Carpet/honey exception
        if (isOnCarpetOrHoney(player)) return;

        // Default 18. Nothing is flagged until the airborne tick count from PlayerData goes above
        // this.
        int maxAirTicks = plugin.getConfigManager().getCheckInt("fly", "max-airborne-ticks", 18);
        int airTicks = data.getAirTicks();

        // Tiers are tested in order. Rising by more than 0.05 flags at once with weight 2.0 + 4·dy
        // (dy 0.25 gives 3.0). Holding still (|dy| < 0.002) needs 5 extra ticks and weighs 2.5.
        // Barely falling (dy > -0.001) needs 8 extra ticks and weighs 1.5. With the default of 18,
        // a still player is flagged from tick 24 on.
        if (airTicks > maxAirTicks) {
            double dy = event.getTo().getY() - event.getFrom().getY();

            // Only flag rising, hovering or not falling after a long time airborne
            if (dy > 0.05) {
                // Going up while airborne without flying = glide/fly
                fail(2.0 + (dy * 4.0));
            } else if (Math.abs(dy) < 0.002 && airTicks > maxAirTicks + 5) {
                // Perfectly still while airborne = hovering/fly
                fail(2.5);
            } else if (dy > -0.001 && airTicks > maxAirTicks + 8) {
                // Not falling while airborne - suspicious
                fail(1.5);
            } else {
                // Normal falling — decay buffer
                pass(plugin.getConfigManager().getBufferDecay("fly") * 0.3);
            }
        } else {
            // Inside the allowed airtime the buffer decays at the full rate. A long but normal
            // fall decays it at only 30%.
            pass(plugin.getConfigManager().getBufferDecay("fly"));
        }
    }

    /** Check if player is in or near liquid (water/lava) */
    private boolean isInOrNearLiquid(Location loc) {
        // Check current block
        if (loc.getBlock().isLiquid()) return true;
        // Check block below (floating at water surface)
        Block below = loc.getBlock().getRelative(0, -1, 0);
        // Only the block at the feet and the one straight below count. Diagonal neighbours are not
        // checked.
        return below.isLiquid();
    }

    /** Check if player is near climbable blocks */
    private boolean isNearClimbable(Player player) {
        Location loc = player.getLocation();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // This scans a 3x3 ring at foot level only. Any material whose name contains
                // LADDER, VINE or SCAFFOLDING counts.
                Block b = loc.getBlock().getRelative(dx, 0, dz);
                String mat = b.getType().name();
                if (mat.contains("LADDER") || mat.contains("VINE") || mat.contains("SCAFFOLDING")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Check for levitation or slow falling potion effects */
    private boolean hasLevitationOrSlowFall(Player player) {
        for (PotionEffect effect : player.getActivePotionEffects()) {
            // Effects are matched by type name, so any other name for these effects would not
            // match.
            String name = effect.getType().getName();
            if (name.equals("LEVITATION") || name.equals("SLOW_FALLING")) return true;
        }
        return false;
    }

    /** Check if player is standing on a carpet or honey block */
    private boolean isOnCarpetOrHoney(Player player) {
        // Any material under the feet whose name contains CARPET or HONEY matches, whatever its
        // colour or variant.
        Block below = player.getLocation().getBlock().getRelative(0, -1, 0);
        String name = below.getType().name();
        return name.contains("CARPET") || name.contains("HONEY");
    }

    /**
     * This check reacts only to move events.
     */
    @Override public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override public void onPacket(PacketEvent event, PlayerData data) {}
    @Override public void tick(PlayerData data) {}
}
