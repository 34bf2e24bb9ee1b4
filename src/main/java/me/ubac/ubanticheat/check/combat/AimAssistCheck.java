package me.ubac.ubanticheat.check.combat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * AimAssist Check (Partial - Detects only strong deterministic patterns)
 * 
 * Detecta: Aim assists que rotan la CÁMARA de forma perfectamente predecible
 * NO detecta: Aim assists que solo ajustan posición interna sin cambiar cámara
 */
public class AimAssistCheck extends Check {
    
    // Ventanas de datos para análisis estadístico
    private final Deque<Double> pitchYawRatios = new ArrayDeque<>();
    /**
     * Both windows are appended and trimmed together in the same branch, so they always hold the
     * same number of entries, at most SAMPLE_SIZE.
     */
    private final Deque<Double> yawDeltas = new ArrayDeque<>();
    private static final int SAMPLE_SIZE = 25;
    
    // Sistema de detección acumulativo
    private int suspiciousTicks = 0;
    private int attackTicks = 0;
    
    public AimAssistCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("aimassist", "COMBAT", plugin, playerUUID);
    }
    
    /**
     * Each attack by a player re-arms monitoring for the next 20 move events. Repeated attacks
     * reset the count to 20 rather than adding to it.
     */
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        if (!(event.getDamager() instanceof Player)) return;
        
        // Activar monitoreo cuando hay combate activo
        attackTicks = 20; // 20 movimientos
    }
    
    @Override
    public void onPacket(PacketEvent event, PlayerData data) {
        // No necesario
    }
    
    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {
        // Actualizar ticks de ataque
        if (attackTicks > 0) attackTicks--;
        
        // Solo monitorear durante combate
        if (attackTicks == 0) return;
        
        // Calcular deltas de rotación
        double yawDelta = Math.abs(event.getTo().getYaw() - event.getFrom().getYaw());
        double pitchDelta = Math.abs(event.getTo().getPitch() - event.getFrom().getPitch());
        
        // Normalizar yaw
        if (yawDelta > 180.0) {
            // Handles wrap-around: turning from 359 to 1 degrees gives a raw delta of 358, which
            // becomes 2.
            yawDelta = 360.0 - yawDelta;
        }
        
        // Ignorar si no hay rotación significativa
        if (yawDelta < 0.01 && pitchDelta < 0.01) {
            return;
        }
        
        // Registrar deltas de yaw y relación pitch/yaw
        if (yawDelta > 0.05) {
            if (yawDeltas.size() >= SAMPLE_SIZE) {
                yawDeltas.pollFirst();
            }
            yawDeltas.addLast(yawDelta);
            
            // yawDelta is above 0.05 here, so this never divides by zero. A purely horizontal turn
            // gives a ratio of 0.
            double ratio = pitchDelta / yawDelta;
            if (pitchYawRatios.size() >= SAMPLE_SIZE) {
                pitchYawRatios.pollFirst();
            }
            pitchYawRatios.addLast(ratio);
        }
        
        // Analizar solo si tenemos suficientes datos
        if (pitchYawRatios.size() < SAMPLE_SIZE || yawDeltas.size() < SAMPLE_SIZE) {
            return;
        }
        
        // PATRÓN 1: Varianza del ratio pitch/yaw (detecta rotaciones forzadas)
        double mean = pitchYawRatios.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double variance = pitchYawRatios.stream().mapToDouble(v -> Math.pow(v - mean, 2)).average().orElse(1);
        double stdDev = Math.sqrt(variance);
        // If every pitch delta is zero, the mean is 0 and cv becomes 1, so flat horizontal turns
        // never count as low variance. Example: ratios averaging 0.5 with a standard deviation of
        // 0.005 give a cv of 0.01, below the default 0.015.
        double cv = mean > 0 ? (stdDev / mean) : 1; // Coeficiente de variación
        
        // PATRÓN 2: Rotaciones yaw perfectamente suaves
        double yawMean = yawDeltas.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double yawVariance = yawDeltas.stream().mapToDouble(v -> Math.pow(v - yawMean, 2)).average().orElse(1);
        double yawStdDev = Math.sqrt(yawVariance);
        double yawCv = yawMean > 0 ? (yawStdDev / yawMean) : 1;
        
        double cvThreshold = plugin.getConfigManager().getCheckDouble("aimassist", "cv-threshold", 0.015);
        int maxSuspiciousTicks = plugin.getConfigManager().getCheckInt("aimassist", "max-suspicious-ticks", 15);
        
        // Detección SOLO basada en análisis estadístico (variabilidad)
        if (cv < cvThreshold && yawCv < 0.08 && yawMean > 0.3) {
            // A move is suspicious only if all three hold: a near-constant pitch/yaw ratio, yaw
            // steps varying less than 8%, and an average yaw step above 0.3 degrees. The counter
            // is a net count, not a consecutive one.
            suspiciousTicks++;
            
            if (suspiciousTicks > maxSuspiciousTicks) {
                // Once past the limit, every further suspicious move fails again until clean moves
                // bring the counter back down.
                fail(1.0);
            }
        } else {
            // Decaimiento gradual del contador
            suspiciousTicks = Math.max(0, suspiciousTicks - 1);
            pass(plugin.getConfigManager().getBufferDecay("aimassist"));
        }
    }
    
    @Override
    public void tick(PlayerData data) {
        // No necesario
    }
}
