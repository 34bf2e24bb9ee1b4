/*
 * Flags landings after falls of at least the configured distance where the server's own fall
 * distance stays small compared with the height actually dropped. Each move event either starts or
 * extends a tracked fall, or, on the first grounded move, judges that fall and clears the state.
 * Suspicious landings collect in a two-entry queue, and a failure needs two of them without a
 * normal landing in between.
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
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;

/**
 * NoFall Detection Check
 *
 * Skips liquids, slow falling and levitation; flags only after
 * repeated suspicious landings.
 */
public class NoFallCheck extends Check {

    /**
     * Highest from-height seen while descending; only moves going down by more than 0.05 feed it,
     * so the rise of a jump before its apex is not counted.
     */
    private double highestY = 0.0;
    private boolean falling = false;
    /**
     * Fall distances of suspicious landings not yet reported; emptied after each failure.
     */
    private final Deque<Double> suspectedFalls = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 2;

    public NoFallCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("nofall", "MOVEMENT", plugin, playerUUID);
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {
        Player player = event.getPlayer();
        if (event.getTo() == null) {
            return;
        }

        GameMode gameMode = player.getGameMode();
        if (gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) return;
        if (player.isFlying()) return;
        if (player.isInsideVehicle()) return;
        if (player.isGliding()) return;
        // Water and lava end a fall, so its state is dropped rather than judged at a later landing.
        if (player.isInWater() || player.isInLava()) {
            falling = false;
            return;
        }
        // These exemptions return without touching the fall state, so a fall exempted partway
        // through is still judged at its landing.
        if (data.isRecentlyVelocitied()) return;
        if (data.isRecentlyTeleported()) return;
        if (data.isRecentlyRespawned()) return;

        // Skip if player has Slow Falling or Levitation
        if (hasSlowFallOrLevitation(player)) return;

        double dy = event.getTo().getY() - event.getFrom().getY();

        if (!data.isWasOnGround() && dy < -0.05) {
            if (!falling) {
                falling = true;
                highestY = event.getFrom().getY();
            } else {
                highestY = Math.max(highestY, event.getFrom().getY());
            }
        }

        if (player.isOnGround() && falling) {
            double fallDist = highestY - event.getTo().getY();
            double minFall = plugin.getConfigManager().getCheckDouble("nofall", "min-fall-distance", 3.5);

            if (fallDist >= minFall) {
                float serverFallDist = player.getFallDistance();
                // A zero server distance gives a ratio of 0 and so always counts as suspicious; a
                // 10-block drop with a server distance of 1.0 gives 0.1, below the 0.15 limit.
                double ratio = serverFallDist > 0 ? serverFallDist / fallDist : 0;

                if (ratio < 0.15) {
                    if (suspectedFalls.size() >= SAMPLE_SIZE) {
                        suspectedFalls.pollFirst();
                    }
                    suspectedFalls.addLast(fallDist);

                    if (suspectedFalls.size() >= SAMPLE_SIZE) {
                        // The weight grows with the last drop: a 10-block fall fails with 2.0 +
                        // 3.0 = 5.0.
                        fail(2.0 + (fallDist * 0.3));
                        suspectedFalls.clear();
                    }
                } else {
                    if (!suspectedFalls.isEmpty()) {
                        // A normal landing withdraws the newest suspicion, so two suspicious
                        // landings must come back to back to fail.
                        suspectedFalls.pollLast();
                    }
                    pass(plugin.getConfigManager().getBufferDecay("nofall"));
                }
            }

            // Reached for every grounded landing, including drops under the minimum, so short hops
            // end tracking too.
            falling = false;
            highestY = 0.0;
        }
    }

    private boolean hasSlowFallOrLevitation(Player player) {
        for (PotionEffect effect : player.getActivePotionEffects()) {
            String name = effect.getType().getName();
            if (name.equals("SLOW_FALLING") || name.equals("LEVITATION")) return true;
        }
        return false;
    }

    @Override public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override public void onPacket(PacketEvent event, PlayerData data) {}
    @Override public void tick(PlayerData data) {}
}
