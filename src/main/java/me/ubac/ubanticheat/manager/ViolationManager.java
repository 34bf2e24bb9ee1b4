/*
 * Keeps, for each player and check name, a violation level, the time of the last flag and the
 * punishment stage reached, in three maps keyed by UUID and then check name. flag adds to the
 * level, stamps the time and sends an alert. It then may escalate to a punishment stage, which
 * runs the configured console commands. A repeating decay task lowers levels over time. Once a
 * check has gone quiet for the reset period, the task zeroes its level and clears its stage, so
 * punishments can fire again. remove and clearAll empty all three maps together.
 */
package me.ubac.ubanticheat.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ViolationManager {

    private final UBAntiCheat plugin;
    private final Map<UUID, Map<String, Double>> violations = new HashMap<>();
    private final Map<UUID, Map<String, Long>> lastViolationTime = new HashMap<>();
    private final Map<UUID, Map<String, Integer>> punishmentCount = new HashMap<>();
    private BukkitTask decayTask;

    public ViolationManager(UBAntiCheat plugin) {
        this.plugin = plugin;
    }

    public void flag(Player player, Check check, double amount) {
        UUID uuid = player.getUniqueId();
        // The inner maps are created on the first flag, so the get calls below do not return null.
        violations.computeIfAbsent(uuid, k -> new HashMap<>());
        lastViolationTime.computeIfAbsent(uuid, k -> new HashMap<>());
        punishmentCount.computeIfAbsent(uuid, k -> new HashMap<>());

        String checkName = check.getName();
        double currentVl = violations.get(uuid).getOrDefault(checkName, 0.0);
        double newVl = currentVl + amount;
        violations.get(uuid).put(checkName, newVl);
        lastViolationTime.get(uuid).put(checkName, System.currentTimeMillis());

        // The alert carries the level after this flag's amount has been added.
        plugin.getAlertManager().sendAlert(player, check, newVl);

        checkPunishment(player, check, newVl);
    }

    /**
     * Escalates at most one stage per call and never repeats a stage already recorded. With
     * thresholds 10, 20 and 30, a level that jumps from 5 to 25 at stage 0 skips the third branch,
     * runs the second and records 2. The first-stage commands then never run for that check until
     * its stage is cleared.
     */
    private void checkPunishment(Player player, Check check, double vl) {
        UUID uuid = player.getUniqueId();
        Map<String, Integer> pc = punishmentCount.computeIfAbsent(uuid, k -> new HashMap<>());
        int count = pc.getOrDefault(check.getName(), 0);

        int firstThreshold = plugin.getConfigManager().getPunishmentThreshold("first");
        int secondThreshold = plugin.getConfigManager().getPunishmentThreshold("second");
        int thirdThreshold = plugin.getConfigManager().getPunishmentThreshold("third");

        // The highest stage is tested first, so a large jump lands on the highest stage reached
        // rather than the lowest.
        if (vl >= thirdThreshold && count < 3) {
            executePunishment(player, check, "third");
            pc.put(check.getName(), 3);
        } else if (vl >= secondThreshold && count < 2) {
            executePunishment(player, check, "second");
            pc.put(check.getName(), 2);
        } else if (vl >= firstThreshold && count < 1) {
            executePunishment(player, check, "first");
            pc.put(check.getName(), 1);
        }
    }

    private void executePunishment(Player player, Check check, String level) {
        for (String cmd : plugin.getConfigManager().getPunishmentCommands(level)) {
            String formatted = cmd.replace("%player%", player.getName())
                    .replace("%check%", check.getName());
            // Commands run as the console, with only the player and check placeholders filled in.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formatted);
        }

        if (plugin.getConfigManager().isBroadcastPunishments()) {
            String msg = plugin.getConfigManager().getPunishmentBroadcast()
                    .replace("%player%", player.getName())
                    .replace("%check%", check.getName())
                    .replace("&", "§");
            Bukkit.broadcastMessage(msg);
        }
    }

    /**
     * Settings are read once here, so later config changes do not reach a running task. The
     * interval serves as both the delay and the period, in server ticks. A second call starts
     * another timer and keeps only the newest handle.
     */
    public void startDecayTask() {
        int interval = plugin.getConfigManager().getDecayInterval();
        double decayAmount = plugin.getConfigManager().getDecayAmount();
        long resetMs = plugin.getConfigManager().getResetAfterSeconds() * 1000L;

        decayTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();
            for (UUID uuid : violations.keySet()) {
                Map<String, Long> lastViolation = lastViolationTime.getOrDefault(uuid, new HashMap<>());
                for (Map.Entry<String, Double> entry : violations.get(uuid).entrySet()) {
                    // Levels already at 0 are skipped unless they still hold a stage, which expiry
                    // below clears.
                    boolean hasStage = punishmentCount.getOrDefault(uuid, Map.of()).containsKey(entry.getKey());
                    if (entry.getValue() <= 0 && !hasStage) continue;
                    String checkName = entry.getKey();
                    // A check with no recorded time counts as last flagged at 0, so it is reset on
                    // the first pass.
                    long lastTime = lastViolation.getOrDefault(checkName, 0L);

                    // With a decay of 0.5, a level of 1.2 goes to 0.7, then 0.2, then 0.0 on later
                    // passes. Once the reset period has passed since the last flag, the level is
                    // zeroed at once and the stage cleared.
                    if (now - lastTime >= resetMs) {
                        entry.setValue(0.0);
                        if (punishmentCount.containsKey(uuid)) {
                            punishmentCount.get(uuid).remove(checkName);
                        }
                    } else {
                        entry.setValue(Math.max(0.0, entry.getValue() - decayAmount));
                    }
                }
            }
        }, interval, interval);
    }

    public double getViolationLevel(UUID uuid, String checkName) {
        return violations.getOrDefault(uuid, new HashMap<>()).getOrDefault(checkName, 0.0);
    }

    /**
     * Returns the stored map itself when the player has one, so changes to it change the tracked
     * levels; otherwise it returns a new, unstored empty map.
     */
    public Map<String, Double> getViolations(UUID uuid) {
        return violations.getOrDefault(uuid, new HashMap<>());
    }

    public void clearAll() {
        violations.clear();
        lastViolationTime.clear();
        punishmentCount.clear();
    }

    public void remove(UUID uuid) {
        violations.remove(uuid);
        lastViolationTime.remove(uuid);
        punishmentCount.remove(uuid);
    }
}
