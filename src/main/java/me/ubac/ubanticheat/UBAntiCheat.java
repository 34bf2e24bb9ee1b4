package me.ubac.ubanticheat;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import lombok.Getter;

import me.ubac.ubanticheat.command.UBACCommand;
import me.ubac.ubanticheat.config.ConfigManager;
import me.ubac.ubanticheat.data.PlayerData;
import me.ubac.ubanticheat.listener.PacketListener;
import me.ubac.ubanticheat.listener.PlayerListener;
import me.ubac.ubanticheat.manager.AlertManager;
import me.ubac.ubanticheat.manager.CheckManager;
import me.ubac.ubanticheat.manager.PlayerDataManager;
import me.ubac.ubanticheat.manager.ViolationManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: builds the managers, hooks the packet listener, the event listener and
 * /ubac into the server, and starts the VL decay and per-tick check tasks.
 */
@Getter
public class UBAntiCheat extends JavaPlugin {

    private ConfigManager configManager;
    private AlertManager alertManager;
    private ViolationManager violationManager;
    private CheckManager checkManager;
    private PlayerDataManager playerDataManager;
    private ProtocolManager protocolManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        alertManager = new AlertManager(this);
        violationManager = new ViolationManager(this);
        checkManager = new CheckManager(this);
        playerDataManager = new PlayerDataManager();
        protocolManager = ProtocolLibrary.getProtocolManager();

        new PacketListener(this).register();
        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
        getCommand("ubac").setExecutor(new UBACCommand(this));

        violationManager.startDecayTask();
        // Every check's tick hook runs once per server tick for each player that has data.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                PlayerData data = playerDataManager.get(player);
                if (data != null) checkManager.processTick(player, data);
            }
        }, 1L, 1L);

        // Players already online (after a reload of the server) are set up as if they had joined.
        for (Player player : Bukkit.getOnlinePlayers()) {
            playerDataManager.create(player);
            checkManager.createChecks(player);
        }
    }

    @Override
    public void onDisable() {
        Bukkit.getScheduler().cancelTasks(this);
        checkManager.clearAll();
        violationManager.clearAll();
    }

    /**
     * Re-reads config.yml from disk, then points ConfigManager at the new contents.
     */
    public void reload() {
        reloadConfig();
        configManager.reload();
    }
}
