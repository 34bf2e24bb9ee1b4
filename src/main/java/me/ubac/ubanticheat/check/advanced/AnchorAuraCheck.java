/*
 * Times the gap between consecutive USE_ITEM or BLOCK_PLACE packets, using a timestamp kept in
 * PlayerData. Gaps under the configured minimum (default 75 ms) go into a window of the last four.
 * Once three or more are held and their mean is below 65% of the minimum, fail is called with a
 * weight that grows as the mean falls. A slower gap drops the newest sample and decays the buffer.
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

public class AnchorAuraCheck extends Check {

    private final Deque<Long> fastInteractions = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 4;

    public AnchorAuraCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("anchoraura", "ADVANCED", plugin, playerUUID);
    }

    @Override
    public void onPacket(PacketEvent event, PlayerData data) {
        PacketType type = event.getPacketType();
        if (type != PacketType.Play.Client.USE_ITEM && type != PacketType.Play.Client.BLOCK_PLACE) return;

        long now = System.currentTimeMillis();
        long lastInteract = data.getLastAnchorInteractTime();
        long minMs = plugin.getConfigManager().getCheckInt(name, "min-interaction-ms", 75);

        // The first packet after a zero timestamp only records the time.
        if (lastInteract > 0) {
            long interval = now - lastInteract;

            if (interval < minMs) {
                if (fastInteractions.size() >= SAMPLE_SIZE) fastInteractions.pollFirst();
                fastInteractions.addLast(interval);

                double avgInterval = fastInteractions.stream().mapToLong(Long::longValue).average().orElse(minMs);

                // Example: minMs 75, samples 30, 40 and 35 average 35, which is below 48.75, so
                // fail(1 + 40/60), about 1.67.
                if (fastInteractions.size() >= 3 && avgInterval < minMs * 0.65) {
                    fail(1.0 + (minMs - avgInterval) / 60.0);
                }
            } else {
                if (!fastInteractions.isEmpty()) fastInteractions.pollLast();
                pass(plugin.getConfigManager().getBufferDecay(name));
            }
        }

        // Updated on every matching packet, fast or slow, so each gap is measured from the
        // immediately previous one.
        data.setLastAnchorInteractTime(now);
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    @Override
    public void tick(PlayerData data) {}
}
