/*
 * Turns Bukkit player events into updates of each player's PlayerData and into calls on
 * CheckManager, with PlayerDataManager, CheckManager and ViolationManager all keyed by the
 * player's UUID. A join builds the data and the checks, and a quit removes the player from all
 * three managers. A move updates the ground and air counters and the elytra time, runs the move
 * checks, then stores the ground state. Attacks go to the attack checks, while teleports, respawns
 * and velocity changes only stamp a time. Every handler that reads PlayerData returns quietly for
 * a player who has none.
 */
package me.ubac.ubanticheat.listener;

import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;

/**
 * Feeds Bukkit events into PlayerData and then the per-player checks; a join creates a player's
 * data and checks, a quit drops them with the player's VLs.
 */
public class PlayerListener implements Listener {

    private final UBAntiCheat plugin;

    public PlayerListener(UBAntiCheat plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Data comes first, then the checks. A rejoin with the same UUID replaces any earlier
        // PlayerData, because create puts a new entry.
        plugin.getPlayerDataManager().create(event.getPlayer());
        plugin.getCheckManager().createChecks(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // All three managers drop the player, so a rejoin starts with no checks, data or violation
        // levels left over.
        UUID uuid = event.getPlayer().getUniqueId();
        plugin.getPlayerDataManager().remove(uuid);
        plugin.getCheckManager().removeChecks(uuid);
        plugin.getViolationManager().remove(uuid);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data == null) return;

        // Consecutive moves on the ground and in the air, this move included.
        if (player.isOnGround()) {
            // Example: three grounded moves give onGroundTicks 3 and airTicks 0. A fourth move in
            // the air gives airTicks 1 and onGroundTicks 0.
            data.setOnGroundTicks(data.getOnGroundTicks() + 1);
            data.setAirTicks(0);
        } else {
            data.setAirTicks(data.getAirTicks() + 1);
            data.setOnGroundTicks(0);
        }
        // Stamped on every gliding move, so it holds the time of the latest move made while
        // gliding.
        if (player.isGliding()) data.setLastElytraTime(System.currentTimeMillis());

        // The checks see counters already updated for this move, while wasOnGround still holds the
        // previous move's value.
        plugin.getCheckManager().processMove(player, event, data);
        // Stored only after the checks, which read it as the state this move started from.
        data.setWasOnGround(player.isOnGround());
    }

    @EventHandler
    public void onAttack(EntityDamageByEntityEvent event) {
        // Only hits whose damaging entity is itself a Player reach the checks. Any other damager
        // is ignored.
        if (!(event.getDamager() instanceof Player player)) return;
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data != null) plugin.getCheckManager().processAttack(player, event, data);
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        // Only the current time is stored. The event is neither changed nor cancelled.
        if (data != null) data.setLastTeleportTime(System.currentTimeMillis());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        if (data != null) data.setLastRespawnTime(System.currentTimeMillis());
    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent event) {
        PlayerData data = plugin.getPlayerDataManager().get(event.getPlayer());
        // Like teleports and respawns, a velocity change only stamps a time here.
        if (data != null) data.setLastVelocityTime(System.currentTimeMillis());
    }
}
