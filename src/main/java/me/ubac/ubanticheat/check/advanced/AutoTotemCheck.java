/*
 * Measures how quickly a player clicks slot 40 or 45 after taking a hit that could have been
 * lethal. onAttack runs on the attacker's check and stamps the victim's PlayerData when the final
 * damage reaches within 0.5 of the victim's health. onPacket runs on the victim's own check and
 * times each WINDOW_CLICK on those slots against that stamp. Fast reactions fill a window of
 * three. When the window is full and its mean is under 55% of the minimum, fail is called and the
 * window is cleared.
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

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class AutoTotemCheck extends Check {

    private final Deque<Long> swapTimes = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 3;

    public AutoTotemCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("autototem", "ADVANCED", plugin, playerUUID);
    }

    @Override
    public void onPacket(PacketEvent event, PlayerData data) {
        if (event.getPacketType() != PacketType.Play.Client.WINDOW_CLICK) return;

        int slot;
        // The second integer field is read as the slot; if reading it throws, the packet is
        // ignored.
        try { slot = event.getPacket().getIntegers().read(1); }
        catch (Exception e) { return; }

        if (slot != 40 && slot != 45) return;

        long now = System.currentTimeMillis();
        long lastActivate = data.getLastTotemActivateTime();
        long minSwapMs = plugin.getConfigManager().getCheckInt(name, "min-swap-ms", 100);

        if (lastActivate > 0) {
            long reactionMs = now - lastActivate;

            // The activation stamp is not reset here, so later clicks are all timed from the same
            // hit. Slow clicks, and any negative gap, fall through to the pass branch.
            if (reactionMs >= 0 && reactionMs < minSwapMs) {
                if (swapTimes.size() >= SAMPLE_SIZE) swapTimes.pollFirst();
                swapTimes.addLast(reactionMs);

                double avgReaction = swapTimes.stream().mapToLong(Long::longValue).average().orElse(minSwapMs);

                if (swapTimes.size() >= SAMPLE_SIZE && avgReaction < minSwapMs * 0.55) {
                    // Example: minSwapMs 100, samples 40, 50 and 45 average 45, which is below 55,
                    // so fail(1.5 + 55/100) = 2.05.
                    fail(1.5 + (minSwapMs - avgReaction) / 100.0);
                    swapTimes.clear();
                }
            } else {
                if (!swapTimes.isEmpty()) swapTimes.pollLast();
                pass(plugin.getConfigManager().getBufferDecay(name));
            }
        }

        data.setLastTotemSwapTime(now);
    }

    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        if (!(event.getDamager() instanceof Player)) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof Player)) return;

        Player target = (Player) entity;
        PlayerData targetData = plugin.getPlayerDataManager().get(target);
        if (targetData == null) return;

        // Example: at 6.0 health, a final damage of 5.5 or more counts as a possible totem
        // trigger.
        if (event.getFinalDamage() >= target.getHealth() - 0.5) {
            targetData.setLastTotemActivateTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    @Override
    public void tick(PlayerData data) {}
}
