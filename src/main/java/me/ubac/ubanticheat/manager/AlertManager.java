/*
 * Formats check alerts and delivers them to staff who have opted in. It also keeps the in-memory
 * set of opted-in UUIDs, which the toggle, enable and disable methods edit.
 */
package me.ubac.ubanticheat.manager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AlertManager {

    private final UBAntiCheat plugin;
    private final Set<UUID> alertsEnabled = new HashSet<>();

    public AlertManager(UBAntiCheat plugin) {
        this.plugin = plugin;
    }

    public void sendAlert(Player target, Check check, double violationLevel) {
        // The placeholders are filled first and & becomes § last, so an & inside a filled-in value
        // is converted too. The level is shown with one decimal, so 4.06 appears as 4.1.
        String format = plugin.getConfigManager().getAlertFormat()
            .replace("%player%", target.getName())
            .replace("%check%", check.getName())
            .replace("%vl%", String.format("%.1f", violationLevel))
            .replace("%ping%", String.valueOf(target.getPing()))
            .replace("&", "§");

        for (Player staff : Bukkit.getOnlinePlayers()) {
            // A player needs both the ubac.alerts permission and an opt-in entry; having only one
            // of the two sends nothing.
            if (staff.hasPermission("ubac.alerts") && alertsEnabled.contains(staff.getUniqueId())) {
                staff.sendMessage(format);
            }
        }

        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("[ALERT] " + target.getName() + " | " + check.getName()
                    + " | VL: " + String.format("%.1f", violationLevel) + " | Ping: " + target.getPing());
        }
    }

    /**
     * Flips the player's opt-in and tells them the new state; the set lives only in this object,
     * so a new manager starts with no one opted in.
     */
    public void toggleAlerts(Player player) {
        if (alertsEnabled.contains(player.getUniqueId())) {
            alertsEnabled.remove(player.getUniqueId());
            player.sendMessage("§c[UBAC] §7Alerts disabled.");
        } else {
            alertsEnabled.add(player.getUniqueId());
            player.sendMessage("§a[UBAC] §7Alerts enabled.");
        }
    }

    public boolean hasAlerts(UUID uuid) {
        return alertsEnabled.contains(uuid);
    }

    public void enableAlerts(UUID uuid) {
        alertsEnabled.add(uuid);
    }

    public void disableAlerts(UUID uuid) {
        alertsEnabled.remove(uuid);
    }
}
