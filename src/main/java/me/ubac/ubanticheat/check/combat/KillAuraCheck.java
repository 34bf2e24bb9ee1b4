package me.ubac.ubanticheat.check.combat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Detecta KillAura
 * 
 * Patrones detectados:
 * - Múltiples entidades atacadas en corto tiempo (más allá de la tolerancia configurada)
 * - Ataques a entidades detrás del jugador (ataques a espalda)
 * - Ataques sin animación de swing
 */
public class KillAuraCheck extends Check {
    
    private final Deque<Long> multiTargetTimestamps = new ArrayDeque<>();
    private UUID lastAttackedUUID = null;
    private int attacksBehindBack = 0;
    private int noSwingAttacks = 0;
    
    public KillAuraCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("killaura", "COMBAT", plugin, playerUUID);
    }
    
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;
        // A sweep onto entities beside the target, or thorns, is no hit that the attacker aimed.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;
        
        Player attacker = (Player) event.getDamager();
        LivingEntity target = (LivingEntity) event.getEntity();
        
        long now = System.currentTimeMillis();
        UUID targetUUID = target.getUniqueId();
        
        // ===== CHECK 1: Cambio de objetivo =====
        if (!targetUUID.equals(lastAttackedUUID)) {
            // A timestamp is recorded only when the target differs from the previous one, so
            // repeated hits on one entity add nothing. The very first attack counts as a switch
            // because the last target starts as null.
            multiTargetTimestamps.addLast(now);
            lastAttackedUUID = targetUUID;
        }
        // Descartar cambios de objetivo de más de 1.2 segundos
        while (!multiTargetTimestamps.isEmpty() && now - multiTargetTimestamps.peekFirst() > 1200) {
            // Keeps only target switches from the last 1200 ms, even though the config key says
            // per second.
            multiTargetTimestamps.pollFirst();
        }
        
        int maxTargets = plugin.getConfigManager().getCheckInt("killaura", "max-targets-per-second", 2);
        // With the default of 2, three switches within 1.2 s fail. The return skips the remaining
        // checks for this attack.
        if (multiTargetTimestamps.size() > maxTargets) {
            fail(2.0);
            return;
        }
        
        // ===== CHECK 2: Ataques a espalda =====
        Location attackerLoc = attacker.getLocation();
        Location targetLoc = target.getLocation().add(0, target.getHeight() / 2, 0);
        
        // Calcular ángulo esperado si estuviera mirando al objetivo
        double dx = targetLoc.getX() - attackerLoc.getX();
        double dz = targetLoc.getZ() - attackerLoc.getZ();
        // Uses the Minecraft yaw convention, where 0 faces +z and 90 faces -x. Example: a target
        // at dx=-5, dz=0 gives 90.
        double expectedYaw = Math.toDegrees(Math.atan2(-dx, dz));
        double actualYaw = attacker.getLocation().getYaw();
        
        double yawDiff = Math.abs(normalizeAngle(actualYaw) - normalizeAngle(expectedYaw));
        // Reduces the difference to the shortest angle, in the range 0 to 180.
        if (yawDiff > 180) yawDiff = 360 - yawDiff;
        
        // Si ataca a algo que está casi detrás (>150 grados) 3 veces = hack
        if (yawDiff > 150) {
            attacksBehindBack++;
            if (attacksBehindBack >= 3) {
                // The third net behind-the-back hit fails and resets the counter.
                fail(2.5);
                attacksBehindBack = 0;
            }
        } else {
            attacksBehindBack = Math.max(0, attacksBehindBack - 1);
            pass(plugin.getConfigManager().getBufferDecay("killaura"));
        }
        
        // ===== CHECK 3: Ataques sin swing animation =====
        PlayerData attackerData = plugin.getPlayerDataManager().get(attacker);
        // When no player data is found, the hit is treated like a swing and the counter decays.
        if (attackerData != null && !attackerData.isSwingingArms()) {
            noSwingAttacks++;
            // Si ataca sin swinging 5 veces, es sospechoso
            if (noSwingAttacks >= 5) {
                fail(1.5);
                noSwingAttacks = 0;
            }
        } else {
            noSwingAttacks = Math.max(0, noSwingAttacks - 1);
        }
    }
    
    /**
     * Returns a value in [0, 360). Example: -90 becomes 270.
     */
    private double normalizeAngle(double angle) {
        angle = angle % 360;
        if (angle < 0) angle += 360;
        return angle;
    }
    
    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    
    @Override
    public void onPacket(PacketEvent event, PlayerData data) {}
    
    @Override
    public void tick(PlayerData data) {}
}
