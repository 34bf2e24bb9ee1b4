/*
 * Reads anti-cheat settings from the plugin's FileConfiguration, and each getter supplies a
 * default when its path is absent. Per-check settings live under checks.<name>.<key> with the name
 * lowercased, so any casing of a check name reaches the same section. The configuration reference
 * is captured at construction. reload() only fetches plugin.getConfig() again, so new file
 * contents appear only after the plugin's own configuration has been reloaded.
 */
package me.ubac.ubanticheat.config;

import java.util.List;

import me.ubac.ubanticheat.UBAntiCheat;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final UBAntiCheat plugin;
    private FileConfiguration config;

    public ConfigManager(UBAntiCheat plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
    }

    public void reload() {
        this.config = plugin.getConfig();
    }

    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }

    public boolean isCheckEnabled(String checkName) {
        // A check is enabled unless its section sets enabled to false.
        return config.getBoolean("checks." + checkName.toLowerCase() + ".enabled", true);
    }

    public double getBufferThreshold(String checkName) {
        return config.getDouble("checks." + checkName.toLowerCase() + ".buffer-threshold", 4.0);
    }

    public double getBufferDecay(String checkName) {
        return config.getDouble("checks." + checkName.toLowerCase() + ".buffer-decay", 0.05);
    }

    public int getMaxViolations(String checkName) {
        return config.getInt("checks." + checkName.toLowerCase() + ".max-violations", 30);
    }

    /**
     * For example, getCheckDouble("hitbox", "max-distance-from-hitbox", 0.5) reads
     * checks.hitbox.max-distance-from-hitbox and returns 0.5 if that path is missing.
     */
    public double getCheckDouble(String checkName, String key, double def) {
        return config.getDouble("checks." + checkName.toLowerCase() + "." + key, def);
    }

    public int getCheckInt(String checkName, String key, int def) {
        return config.getInt("checks." + checkName.toLowerCase() + "." + key, def);
    }

    public boolean getCheckBoolean(String checkName, String key, boolean def) {
        return config.getBoolean("checks." + checkName.toLowerCase() + "." + key, def);
    }

    public String getAlertFormat() {
        return config.getString("alerts.format", "&8[&cUBAC&8] &f%player% &7failed &c%check%");
    }

    public boolean isBroadcastPunishments() {
        return config.getBoolean("alerts.broadcast-punishments", true);
    }

    public String getPunishmentBroadcast() {
        return config.getString("alerts.punishment-broadcast", "&c[UBAC] %player% was punished for %check%");
    }

    public int getDecayInterval() {
        return config.getInt("violation.decay-interval", 20);
    }

    public double getDecayAmount() {
        return config.getDouble("violation.decay-amount", 0.05);
    }

    public int getResetAfterSeconds() {
        return config.getInt("violation.reset-after-seconds", 180);
    }

    /**
     * Any level without its own entry falls back to a threshold of 10.
     */
    public int getPunishmentThreshold(String level) {
        return config.getInt("punishment.thresholds." + level, 10);
    }

    /**
     * A level with no command list yields an empty list rather than null.
     */
    public List<String> getPunishmentCommands(String level) {
        return config.getStringList("punishment.commands." + level);
    }

    public double getMinTpsForStrict() {
        return config.getDouble("tps.min-for-strict", 18.0);
    }
}
