/*
 * Holds a separate set of check instances for each player, keyed by UUID, and fans incoming events
 * out to them. createChecks builds a fresh list of eighteen checks for one player. The four
 * process methods then call the matching hook on each enabled check in list order, for move
 * events, attacks, packets and ticks. Players with no entry are ignored by every dispatch, so
 * createChecks must run before a player's events count. removeChecks and clearAll drop the
 * instances along with whatever state they hold.
 */
package me.ubac.ubanticheat.manager;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.check.advanced.AnchorAuraCheck;
import me.ubac.ubanticheat.check.advanced.AutoTotemCheck;
import me.ubac.ubanticheat.check.advanced.CrystalAuraCheck;
import me.ubac.ubanticheat.check.advanced.ESPCheck;
import me.ubac.ubanticheat.check.advanced.MaceDamageCheck;
import me.ubac.ubanticheat.check.combat.AimAssistCheck;
import me.ubac.ubanticheat.check.combat.AutoClickerCheck;
import me.ubac.ubanticheat.check.combat.CriticalsCheck;
import me.ubac.ubanticheat.check.combat.KillAuraCheck;
import me.ubac.ubanticheat.check.combat.ReachCheck;
import me.ubac.ubanticheat.check.combat.TriggerBotCheck;
import me.ubac.ubanticheat.check.movement.FlyCheck;
import me.ubac.ubanticheat.check.movement.JumpCheck;
import me.ubac.ubanticheat.check.movement.NoFallCheck;
import me.ubac.ubanticheat.check.movement.SpeedCheck;
import me.ubac.ubanticheat.check.movement.StepCheck;
import me.ubac.ubanticheat.check.world.FastBreakCheck;
import me.ubac.ubanticheat.check.world.HitboxCheck;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class CheckManager {

    private final UBAntiCheat plugin;
    private final Map<UUID, List<Check>> playerChecks = new HashMap<>();

    public CheckManager(UBAntiCheat plugin) {
        this.plugin = plugin;
    }

    /**
     * Calling this again for the same player replaces the old list, so every check restarts from
     * newly constructed state.
     */
    public void createChecks(Player player) {
        UUID uuid = player.getUniqueId();
        List<Check> checks = new ArrayList<>();
        checks.add(new KillAuraCheck(plugin, uuid));
        checks.add(new ReachCheck(plugin, uuid));
        checks.add(new AimAssistCheck(plugin, uuid));
        checks.add(new TriggerBotCheck(plugin, uuid));
        checks.add(new AutoClickerCheck(plugin, uuid));
        checks.add(new CriticalsCheck(plugin, uuid));
        checks.add(new SpeedCheck(plugin, uuid));
        checks.add(new FlyCheck(plugin, uuid));
        checks.add(new JumpCheck(plugin, uuid));
        checks.add(new NoFallCheck(plugin, uuid));
        checks.add(new StepCheck(plugin, uuid));
        checks.add(new FastBreakCheck(plugin, uuid));
        checks.add(new HitboxCheck(plugin, uuid));
        checks.add(new CrystalAuraCheck(plugin, uuid));
        checks.add(new AnchorAuraCheck(plugin, uuid));
        checks.add(new AutoTotemCheck(plugin, uuid));
        checks.add(new ESPCheck(plugin, uuid));
        checks.add(new MaceDamageCheck(plugin, uuid));
        playerChecks.put(uuid, checks);
    }

    public void removeChecks(UUID uuid) {
        playerChecks.remove(uuid);
    }

    /**
     * For an unknown UUID this returns a new empty list that is not stored, so anything added to
     * it is not registered.
     */
    public List<Check> getChecks(UUID uuid) {
        return playerChecks.getOrDefault(uuid, new ArrayList<>());
    }

    public void processMove(Player player, PlayerMoveEvent event, PlayerData data) {
        // The containsKey guard keeps players without checks from reaching the loop. isEnabled is
        // asked on every event rather than once at creation, so the result can differ from call to
        // call.
        if (!playerChecks.containsKey(player.getUniqueId())) return;
        for (Check check : playerChecks.get(player.getUniqueId())) {
            if (check.isEnabled()) {
                check.onMove(event, data);
            }
        }
    }

    public void processAttack(Player player, EntityDamageByEntityEvent event, PlayerData data) {
        if (!playerChecks.containsKey(player.getUniqueId())) return;
        for (Check check : playerChecks.get(player.getUniqueId())) {
            if (check.isEnabled()) {
                check.onAttack(event, data);
            }
        }
    }

    /**
     * Packets arrive here after PacketListener has already copied their fields into data, so
     * checks read the updated values.
     */
    public void processPacket(Player player, PacketEvent event, PlayerData data) {
        if (!playerChecks.containsKey(player.getUniqueId())) return;
        for (Check check : playerChecks.get(player.getUniqueId())) {
            if (check.isEnabled()) {
                check.onPacket(event, data);
            }
        }
    }

    /**
     * Runs each enabled check's tick with the player's data; how often this happens depends on the
     * caller's schedule.
     */
    public void processTick(Player player, PlayerData data) {
        if (!playerChecks.containsKey(player.getUniqueId())) return;
        for (Check check : playerChecks.get(player.getUniqueId())) {
            if (check.isEnabled()) {
                check.tick(data);
            }
        }
    }

    /**
     * Drops the lists for all players; every dispatch then does nothing until createChecks runs
     * again for each player.
     */
    public void clearAll() {
        playerChecks.clear();
    }
}
