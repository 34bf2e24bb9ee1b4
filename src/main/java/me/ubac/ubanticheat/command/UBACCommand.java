/*
 * Handles the /ubac admin command. It rejects senders without the ubac.admin permission, then
 * dispatches on the lowercased first argument. reload delegates to the plugin, and alerts toggles
 * alert delivery for a player sender. debug prints a named online player's ping, positive
 * violation levels from ViolationManager and positive check buffers from CheckManager. No argument
 * or an unknown one prints the help text. onCommand returns true on every path, so Bukkit never
 * shows the command's registered usage message.
 */
package me.ubac.ubanticheat.command;

import java.util.List;
import java.util.Map;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.manager.ViolationManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UBACCommand implements CommandExecutor {

    private final UBAntiCheat plugin;

    public UBACCommand(UBAntiCheat plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked first, so even the help text is withheld from other senders.
        if (!sender.hasPermission("ubac.admin")) {
            sender.sendMessage("§c[UBAC] §7You do not have permission.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "reload" -> {
                plugin.reload();
                sender.sendMessage("§a[UBAC] §7Configuration reloaded.");
            }
            case "alerts" -> {
                // The pattern binds the sender as a Player; the console and other non-player
                // senders get a refusal instead.
                if (sender instanceof Player player) {
                    plugin.getAlertManager().toggleAlerts(player);
                } else {
                    sender.sendMessage("§c[UBAC] §7Only players can toggle alerts.");
                }
            }
            case "debug" -> {
                if (args.length < 2) {
                    sender.sendMessage("§c[UBAC] §7Usage: /ubac debug <player>");
                    return true;
                }
                // Bukkit.getPlayer resolves only online players, so an offline name reports not
                // found.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage("§c[UBAC] §7Player not found.");
                    return true;
                }

                ViolationManager vm = plugin.getViolationManager();
                Map<String, Double> vlMap = vm.getViolations(target.getUniqueId());
                List<Check> checks = plugin.getCheckManager().getChecks(target.getUniqueId());

                sender.sendMessage("§8[§cUBAC§8] §fDebug for §e" + target.getName() + " §7(Ping: " + target.getPing() + "ms)");
                if (vlMap.isEmpty()) {
                    sender.sendMessage("§7  No violations recorded.");
                } else {
                    for (Map.Entry<String, Double> entry : vlMap.entrySet()) {
                        // Entries at 0 or below are skipped, so a non-empty map can still print
                        // nothing under the header.
                        if (entry.getValue() > 0) {
                            sender.sendMessage("§7  " + entry.getKey() + " §8→ §cVL: §f" + String.format("%.2f", entry.getValue()));
                        }
                    }
                }

                // Only buffers above zero are listed; a check with an empty buffer produces no
                // line.
                for (Check check : checks) {
                    if (check.getBuffer() > 0) {
                        sender.sendMessage("§7  Buffer[" + check.getName() + "] §8= §f" + String.format("%.3f", check.getBuffer()));
                    }
                }
            }
            default -> sendHelp(sender);
        }

        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§8[§cUBAC§8] §fCommands:");
        sender.sendMessage("§7  /ubac reload §8- §7Reload configuration");
        sender.sendMessage("§7  /ubac alerts §8- §7Toggle alert messages");
        sender.sendMessage("§7  /ubac debug <player> §8- §7View player violation data");
    }
}
