/*
 * Times how fast a player attacks after their crosshair first lands on a living entity. onMove
 * ray-traces up to 5 blocks from the eyes each move and stamps the moment the look starts.
 * onAttack turns the gap between that stamp and the hit into a reaction time, keeps a short window
 * of too-fast reactions, and flags when they repeat. It then clears both look fields, so each hit
 * needs a fresh look start from a later move.
 */
package me.ubac.ubanticheat.check.combat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.RayTraceResult;

/**
 * Detecta TriggerBot - bot que ataca automáticamente a enemigos en la mira
 * 
 * Mide el tiempo entre empezar a mirar a una entidad y atacarla.
 */
public class TriggerBotCheck extends Check {
    
    /**
     * Start of the current or most recent look, in epoch ms; 0 means none since the last attack.
     */
    private long firstLookAtTargetMs = 0;
    private boolean wasLookingAtTarget = false;
    /**
     * Holds only reactions below the minimum, newest last, at most REACT_SAMPLE_SIZE entries.
     */
    private final Deque<Long> suspiciousReactions = new ArrayDeque<>();
    private static final int REACT_SAMPLE_SIZE = 4; // Ventana de 4 reacciones muy rápidas
    
    public TriggerBotCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("triggerbot", "COMBAT", plugin, playerUUID);
    }
    
    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {
        Player player = event.getPlayer();
        
        // Verificar si mira a una entidad viva
        boolean lookingNow = false;
        try {
            // Any other living entity in the line of sight counts, whether or not it is the one
            // later hit.
            RayTraceResult result = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                5.0,
                e -> e.getEntityId() != player.getEntityId() && e instanceof LivingEntity
            );
            if (result != null && result.getHitEntity() != null) {
                lookingNow = true;
            }
        } catch (Exception e) {
            // Silently fail
        }
        
        // Stamps only on the rising edge, so a steady look keeps its first timestamp.
        if (lookingNow && !wasLookingAtTarget) {
            firstLookAtTargetMs = System.currentTimeMillis();
        }
        wasLookingAtTarget = lookingNow;
    }
    
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        if (!(event.getDamager() instanceof Player)) return;
        
        long now = System.currentTimeMillis();
        
        if (!wasLookingAtTarget && firstLookAtTargetMs == 0) {
            return;
        }
        
        // If the player looked away after the stamp, the time still counts from that earlier look
        // start.
        long reactionMs = now - firstLookAtTargetMs;
        int minReaction = plugin.getConfigManager().getCheckInt("triggerbot", "min-reaction-ms", 70);
        
        if (reactionMs >= 0 && reactionMs < minReaction) {
            // Respuesta SOBRE-humana
            if (suspiciousReactions.size() >= REACT_SAMPLE_SIZE) {
                suspiciousReactions.pollFirst();
            }
            suspiciousReactions.addLast(reactionMs);
            
            // SOLO detecta si hay un PATRÓN de 3+ reacciones imposibles
            if (suspiciousReactions.size() >= 3) {
                // Every stored value is below minReaction, so from three samples on this average
                // always is too.
                double avgReaction = suspiciousReactions.stream().mapToLong(Long::longValue).average().orElse(minReaction);
                
                // Si el promedio de las últimas reacciones es SOBRE-humano
                if (avgReaction < minReaction) {
                    // With the default 70 ms and an average of 20 ms the weight is 1 + 50/50 =
                    // 2.0.
                    fail(1.0 + (minReaction - avgReaction) / 50.0);
                }
            }
        } else {
            // Reacción normal
            if (!suspiciousReactions.isEmpty()) {
                // A normal reaction drops only the newest fast one, so older ones can still reach
                // the threshold.
                suspiciousReactions.pollLast(); // Quitar uno suspicious
            }
            pass(plugin.getConfigManager().getBufferDecay("triggerbot"));
        }
        
        // Reset
        firstLookAtTargetMs = 0;
        wasLookingAtTarget = false;
    }
    
    @Override
    public void onPacket(PacketEvent event, PlayerData data) {}
    
    @Override
    public void tick(PlayerData data) {}
}
