/*
 * Pairs each BLOCK_PLACE packet with the next USE_ENTITY packet and times the gap between them.
 * The place time lives in PlayerData and is reset to zero after each attack, so a placement is
 * matched to at most one attack. An attack with no pending placement is ignored. Gaps under the
 * configured minimum (default 55 ms) fill a window of four, and fail is called once three or more
 * are held and their mean is under 70% of the minimum.
 */
package me.ubac.ubanticheat.check.advanced;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class CrystalAuraCheck extends Check {

    // Recent fast place-to-attack intervals
    private final Deque<Long> fastCycles = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 4;

    public CrystalAuraCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("crystalaura", "ADVANCED", plugin, playerUUID);
    }

    @Override
    public void onPacket(PacketEvent event, PlayerData data) {
        PacketType type = event.getPacketType();

        if (type == PacketType.Play.Client.BLOCK_PLACE) {
            data.setLastCrystalPlaceTime(System.currentTimeMillis());
            return;
        }

        if (type == PacketType.Play.Client.USE_ENTITY) {
            long placeTime = data.getLastCrystalPlaceTime();
            // A zero here means no placement is waiting, either at start or because the last one
            // was already paired.
            if (placeTime <= 0) return;

            long attackTime = System.currentTimeMillis();
            long interval = attackTime - placeTime;
            long minMs = plugin.getConfigManager().getCheckInt(name, "min-place-attack-ms", 55);

            if (interval < minMs) {
                // Collect several intervals before deciding
                if (fastCycles.size() >= SAMPLE_SIZE) fastCycles.pollFirst();
                fastCycles.addLast(interval);

                double avgInterval = fastCycles.stream()
                        .mapToLong(Long::longValue)
                        .average()
                        .orElse(minMs);

                // Need sustained fast cycles, not a single event
                if (fastCycles.size() >= 3 && avgInterval < minMs * 0.7) {
                    // Example: minMs 55, samples 20, 25 and 30 average 25, which is below 38.5, so
                    // fail(1 + 30/50) = 1.6.
                    fail(1.0 + (minMs - avgInterval) / 50.0);
                }
            } else {
                // A single normal cycle only drops the newest sample
                if (!fastCycles.isEmpty()) fastCycles.pollLast();
                pass(plugin.getConfigManager().getBufferDecay(name));
            }

            data.setLastCrystalAttackTime(attackTime);
            // Clearing the place time stops a second attack from reusing the same placement.
            data.setLastCrystalPlaceTime(0);
        }
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override
    public void tick(PlayerData data) {}
}
