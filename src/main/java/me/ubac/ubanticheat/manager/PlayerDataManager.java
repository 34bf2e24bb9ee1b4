package me.ubac.ubanticheat.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Player;

/**
 * Holds one PlayerData per online player, created on join and dropped on quit.
 */
public class PlayerDataManager {

    private final Map<UUID, PlayerData> playerData = new HashMap<>();

    public void create(Player player) {
        playerData.put(player.getUniqueId(), new PlayerData(player));
    }

    /**
     * Null for a player who has no data, such as one who has already quit.
     */
    public PlayerData get(Player player) {
        return playerData.get(player.getUniqueId());
    }

    public void remove(UUID uuid) {
        playerData.remove(uuid);
    }
}
