/*
 * Base class for per-player checks. Subclasses override the empty event hooks and report each
 * suspicious sample through fail and each clean one through pass. Both adjust a per-instance
 * buffer, and flag reaches the violation manager only when fail pushes that buffer past the
 * configured threshold. Subclasses may also call flag directly, which skips the buffer but keeps
 * the enabled, permission and TPS gates.
 */
package me.ubac.ubanticheat.check;

import com.comphenix.protocol.events.PacketEvent;

import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public abstract class Check {

    protected final String name;
    protected final String type;
    /**
     * Never negative: pass clamps at zero, and only fail can raise it.
     */
    protected double buffer;
    protected final UBAntiCheat plugin;
    protected final UUID playerUUID;

    protected Check(String name, String type, UBAntiCheat plugin, UUID playerUUID) {
        this.name = name;
        this.type = type;
        this.buffer = 0.0;
        this.plugin = plugin;
        this.playerUUID = playerUUID;
    }

    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {}
    public void onPacket(PacketEvent event, PlayerData data) {}
    public void tick(PlayerData data) {}

    protected void fail(double amount) {
        Player player = Bukkit.getPlayer(playerUUID);
        if (player == null) return;

        // Samples taken while the first getTPS entry is below 17.5 are dropped, so a lagging
        // server cannot inflate the buffer.
        double tps = Bukkit.getTPS()[0];
        if (tps < 17.5) return;

        buffer += amount;
        double threshold = plugin.getConfigManager().getBufferThreshold(name);
        // The comparison is strict, so a buffer equal to the threshold does not flag. Example:
        // threshold 5, buffer 4.5, fail(1.0) gives 5.5, which calls flag(1.0) and halves the
        // buffer to 2.75, so the next flag needs fewer failures.
        if (buffer > threshold) {
            flag(1.0);
            buffer = Math.max(0.0, buffer * 0.5);
        }
    }

    protected void pass(double amount) {
        buffer = Math.max(0.0, buffer - amount);
    }

    protected void flag(double amount) {
        // Nothing is reported for a disabled check, an offline player, a holder of ubac.bypass, or
        // a low TPS reading.
        if (!plugin.getConfigManager().isCheckEnabled(name)) return;
        Player player = Bukkit.getPlayer(playerUUID);
        if (player == null) return;
        if (player.hasPermission("ubac.bypass")) return;

        double tps = Bukkit.getTPS()[0];
        if (tps < 17.5) return;

        plugin.getViolationManager().flag(player, this, amount);

        // The debug line is written after reporting and shows the buffer as it stands after any
        // halving done in fail.
        if (plugin.getConfigManager().isDebug()) {
            plugin.getLogger().info("[UBAC-DEBUG] " + player.getName() + " failed " + name +
                    " | buffer=" + String.format("%.2f", buffer) +
                    " | ping=" + player.getPing() + "ms" +
                    " | TPS=" + String.format("%.2f", tps));
        }
    }

    public boolean isEnabled() { return plugin.getConfigManager().isCheckEnabled(name); }
    public String getName() { return name; }
    public String getType() { return type; }
    public double getBuffer() { return buffer; }
    public UUID getPlayerUUID() { return playerUUID; }
}
