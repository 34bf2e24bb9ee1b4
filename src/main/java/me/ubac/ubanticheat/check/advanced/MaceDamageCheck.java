package me.ubac.ubanticheat.check.advanced;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Flags mace hits whose raw damage is far above a height-based estimate while the attacker is less
 * than min-height-difference above the target.
 */
public class MaceDamageCheck extends Check {

    private final Deque<Double> excessDamageSamples = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 3;

    // Mace base 6.0 + strong height multipliers — adjusted to catch blatant modified hacks
    private static final double MACE_BASE_DAMAGE = 6.0;
    private static final double DAMAGE_PER_BLOCK = 3.5;
    private static final double DAMAGE_THRESHOLD = 8.0; // must exceed this margin to flag

    public MaceDamageCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("macedamage", "ADVANCED", plugin, playerUUID);
    }

    @Override public void onMove(PlayerMoveEvent event, PlayerData data) {}

    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        Entity damager = event.getDamager();
        if (!(damager instanceof Player)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;

        Player attacker = (Player) damager;
        ItemStack mainHand = attacker.getInventory().getItemInMainHand();
        if (mainHand == null) return;
        // The item is matched by any material name containing "MACE".
        if (!mainHand.getType().name().contains("MACE")) return;

        // Raw damage before modifiers, unlike the final damage used elsewhere.
        double damage = event.getDamage();
        double heightDiff = attacker.getLocation().getY() - event.getEntity().getLocation().getY();
        double minHeight = plugin.getConfigManager().getCheckDouble(name, "min-height-difference", 3.5);

        // Rough upper bound for mace damage from the fall, which a smash may end only a block or
        // two above the target, or from the height difference where that is larger
        double expectedMax = MACE_BASE_DAMAGE + (Math.max(heightDiff, attacker.getFallDistance()) * DAMAGE_PER_BLOCK);

        // Margin for critical hits
        expectedMax += 5.0;

        // With a height difference and a fall of at most 1, a hit is recorded only when damage
        // exceeds 22.5; none is from a height difference of 3.5.
        if (damage > expectedMax + DAMAGE_THRESHOLD && heightDiff < minHeight) {
            double excess = damage - expectedMax;

            // Sampling — require sustained excess across multiple hits
            if (excessDamageSamples.size() >= SAMPLE_SIZE) excessDamageSamples.pollFirst();
            excessDamageSamples.addLast(excess);

            double avgExcess = excessDamageSamples.stream().mapToDouble(Double::doubleValue).average().orElse(0);

            // Every stored excess is already above DAMAGE_THRESHOLD, so this holds from the second
            // recorded hit onward. Example: an average excess of 10.5 gives fail(1.5 + 0.525 =
            // 2.025).
            if (excessDamageSamples.size() >= 2 && avgExcess > DAMAGE_THRESHOLD) {
                fail(1.5 + avgExcess * 0.05);
            }
        } else {
            // A non-qualifying hit drops only the newest sample.
            if (!excessDamageSamples.isEmpty()) excessDamageSamples.pollLast();
            pass(plugin.getConfigManager().getBufferDecay(name));
        }
    }

    @Override public void onPacket(PacketEvent event, PlayerData data) {}
    @Override public void tick(PlayerData data) {}
}
