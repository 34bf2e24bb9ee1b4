/*
 * Flags block breaking that finishes too fast by timing the gap between finished-dig packets from
 * players not in creative or spectator mode and without a digging-speed effect. Each finish stores
 * its time in the shared PlayerData. Short gaps go into a rolling window of up to three. When the
 * window is full and its average is well under the configured minimum, fail() raises the buffer. A
 * gap at or above the minimum drops the newest sample and calls pass() with the configured decay.
 */
package me.ubac.ubanticheat.check.world;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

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

public class FastBreakCheck extends Check {

    private final Deque<Long> breakIntervals = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 3;

    public FastBreakCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("fastbreak", "WORLD", plugin, playerUUID);
    }

    @Override
    public void onPacket(PacketEvent event, PlayerData data) {
        if (event.getPacketType() != PacketType.Play.Client.BLOCK_DIG) return;

        Player player = event.getPlayer();
        // These players return before the timestamp update at the end, so none of their breaks is
        // ever timed.
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;

        // Skip if player has haste
        for (PotionEffect effect : player.getActivePotionEffects()) {
            // Either effect name returns early, also before the time is stored, so the gap after
            // the effect ends is measured from an older break.
            if (effect.getType().getName().equals("HASTE") || effect.getType().getName().equals("FAST_DIGGING")) return;
        }

        // This is a heuristic check based on time between BLOCK_DIG packets
        // START_DESTROY_BLOCK = 0, ABORT_DESTROY_BLOCK = 1, STOP_DESTROY_BLOCK = 2
        try {
            EnumWrappers.PlayerDigType digType = event.getPacket()
                    .getPlayerDigTypes().read(0);
            // Only a finished dig goes on; start and abort packets return without touching the
            // stored time.
            if (digType != EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) return;
        } catch (Exception e) {
            // Fallback: try integer read
            try {
                // This runs only when the dig-type read throws. If this read fails too, the packet
                // is dropped.
                int status = event.getPacket().getIntegers().read(0);
                if (status != 2) return; // 2 = STOP_DESTROY_BLOCK
            } catch (Exception ex) {
                return;
            }
        }

        long now = System.currentTimeMillis();
        long lastBreak = data.getLastBlockBreakTime();

        // A stored time of 0 or less means there is no earlier finish, so the first break only
        // records its time.
        if (lastBreak > 0) {
            long interval = now - lastBreak;
            long minBreakMs = plugin.getConfigManager().getCheckInt("fastbreak", "min-break-ms", 400);

            if (interval < minBreakMs) {
                // The oldest gap is evicted before adding, which keeps the window at three samples
                // at most.
                if (breakIntervals.size() >= SAMPLE_SIZE) breakIntervals.pollFirst();
                breakIntervals.addLast(interval);

                double avgInterval = breakIntervals.stream().mapToLong(Long::longValue)
                        .average().orElse(minBreakMs);

                // With the default 400 ms the average must be under 260. Gaps of 200, 220 and 240
                // average 220, giving fail(1.0 + 180/150) = fail(2.2).
                if (breakIntervals.size() >= SAMPLE_SIZE && avgInterval < minBreakMs * 0.65) {
                    fail(1.0 + (minBreakMs - avgInterval) / 150.0);
                }
            } else {
                if (!breakIntervals.isEmpty()) breakIntervals.pollLast();
                pass(plugin.getConfigManager().getBufferDecay("fastbreak"));
            }
        }

        data.setLastBlockBreakTime(now);
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}

    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}

    @Override
    public void tick(PlayerData data) {}
}
