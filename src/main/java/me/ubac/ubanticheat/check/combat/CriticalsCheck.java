package me.ubac.ubanticheat.check.combat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.check.Check;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Detecta Fake Critical Hits - ataques marcados como críticos sin caer realmente
 * 
 * - Verifica fallDistance real en momento del ataque
 * - Ignora ataques tras velocity/knockback o teleport recientes
 */
public class CriticalsCheck extends Check {
    
    private final Deque<Boolean> fakeCritSamples = new ArrayDeque<>();
    /**
     * Window of the last 6 crit-like attacks. Each entry marks whether that attack looked fake.
     */
    private static final int SAMPLE_SIZE = 6; // 6 intentos
    
    public CriticalsCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("criticals", "COMBAT", plugin, playerUUID);
    }
    
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        Entity damager = event.getDamager();
        if (!(damager instanceof Player)) return;
        
        Player player = (Player) damager;
        
        // Saltar si tiene velocidad o teleport reciente
        if (data.isRecentlyVelocitied() || data.isRecentlyTeleported()) {
            return;
        }
        
        // Es crítico si está falling (no on ground) y fallDistance > 0
        boolean isCriticalHit = !player.isOnGround() 
            && player.getFallDistance() > 0.0001f 
            && !player.isInsideVehicle() 
            && !player.isInWater()
            && !player.isGliding();
        
        // También detectar crits falsos en suelo (imposible normalmente)
        boolean groundCrit = player.isOnGround() && player.getFallDistance() > 0;
        
        // Other hits return before the window is touched, so only crit-like attacks and ground
        // crits fill it.
        if (!isCriticalHit && !groundCrit) return;
        
        // Detectar fake crit: fallDistance casi 0 y muy pocos ticks en el aire
        boolean fakeCrit = player.getFallDistance() < 0.003f // Casi sin caída
            && data.getAirTicks() <= 1; // No lleva mucho tiempo en el aire
        
        // The window is trimmed before adding, so it never exceeds 6 entries.
        if (fakeCritSamples.size() >= SAMPLE_SIZE) {
            fakeCritSamples.pollFirst();
        }
        
        // Detección bufeada: requiere varios casos sospechosos
        if (fakeCrit || groundCrit) {
            fakeCritSamples.addLast(true);
        } else {
            fakeCritSamples.addLast(false);
            pass(plugin.getConfigManager().getBufferDecay("criticals"));
        }
        
        // Contar fake crits en los últimos intentos
        long fakeCrits = fakeCritSamples.stream().filter(b -> b).count();
        
        // Flaggear si hay 5+ fake crits en los últimos 6 ataques
        if (fakeCritSamples.size() >= SAMPLE_SIZE && fakeCrits >= 5) {
            // Fails when 5 of the last 6 are fake. Clearing the window means the next fail needs
            // six fresh attacks.
            fail(1.5);
            fakeCritSamples.clear();
        }
    }
    
    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    
    @Override
    public void onPacket(PacketEvent event, PlayerData data) {}
    
    @Override
    public void tick(PlayerData data) {}
}
