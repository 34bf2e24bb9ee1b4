package me.ubac.ubanticheat.check.combat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.check.world.HitboxCheck;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Detecta Reach (alcance de ataque aumentado)
 * 
 * - Cálculo con eyeLocation (donde el jugador "mira")
 * - Compensación de ping
 * - Sistema de buffer que requiere varias muestras
 */
public class ReachCheck extends Check {
    
    private final Deque<Double> reachSamples = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 5;
    
    public ReachCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("reach", "COMBAT", plugin, playerUUID);
    }
    
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;
        // A sweep onto entities beside the target, or thorns, is no hit that the attacker aimed.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;
        
        Player attacker = (Player) event.getDamager();
        LivingEntity target = (LivingEntity) event.getEntity();
        
        // Usar eye location (donde el jugador realmente está mirando/ataca)
        Location attackerEye = attacker.getEyeLocation();
        
        // Calcular distancia a diferentes puntos del objetivo
        Location targetFeet = target.getLocation();
        
        // Vanilla reach ends at the target's hitbox, so its nearest point is measured rather than
        // its centre, which lies 0.3 or more beyond it.
        double distNearest = HitboxCheck.getDistanceToBox(attackerEye.toVector(), target.getBoundingBox());
        // The shorter of the two distances is used, so the player gets the benefit of the closer
        // point.
        double distFeet = attackerEye.distance(targetFeet);
        
        // Distancia minima (mas favorable al jugador)
        double distance = Math.min(distNearest, distFeet);
        
        double maxReach = plugin.getConfigManager().getCheckDouble("reach", "max-distance", 3.1);
        
        // Compensación de ping
        int ping = attacker.getPing();
        double pingComp = 0;
        if (plugin.getConfigManager().getCheckBoolean("reach", "ping-compensation", true)) {
            // Adds 0.3 blocks per second of ping, capped at 0.8. Example: 200 ms adds 0.06. The
            // cap is reached at about 2667 ms.
            pingComp = Math.min(ping / 1000.0 * 0.3, 0.8);
        }
        
        double effectiveMax = maxReach + pingComp;
        
        if (distance > effectiveMax) {
            double excess = distance - effectiveMax;
            
            if (reachSamples.size() >= SAMPLE_SIZE) {
                reachSamples.pollFirst();
            }
            // Only the excess beyond the allowed reach is stored, in a window of the last 5 hits.
            reachSamples.addLast(excess);
            
            // Necesitamos evidencia (3+ muestras sospechosas)
            if (reachSamples.size() >= 3) {
                // Needs at least 3 stored samples. An average excess of 0.25 fails with weight
                // 1.5, and every further over-reach hit fails again while the average stays above
                // 0.15.
                double avgExcess = reachSamples.stream().mapToDouble(Double::doubleValue).average().orElse(0);
                
                // Solo flaggear si en promedio sobrepasa por más de 0.15 bloques
                if (avgExcess > 0.15) {
                    fail(1.0 + (avgExcess * 2)); // Según severidad
                }
            }
        } else {
            // Ataque normal: limpiar muestras sospechosas
            if (!reachSamples.isEmpty()) {
                // A legitimate hit removes only the newest suspicious sample. Older ones stay in
                // the window.
                reachSamples.pollLast(); // Quitar el último sospechoso
            }
            pass(plugin.getConfigManager().getBufferDecay("reach"));
        }
    }
    
    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    
    @Override
    public void onPacket(PacketEvent event, PlayerData data) {}
    
    @Override
    public void tick(PlayerData data) {}
}
