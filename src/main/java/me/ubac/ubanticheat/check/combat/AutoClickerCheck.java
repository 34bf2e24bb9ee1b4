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
 * Detecta clicks automáticos basándose en CPS y patrones de timing
 * 
 * - Detecta CPS promedio por encima del máximo configurado
 * - Detecta timing con varianza casi nula con CPS alto
 */
public class AutoClickerCheck extends Check {
    
    private final Deque<Integer> cpsSamples = new ArrayDeque<>();
    /**
     * Holds the last 4 CPS readings, one taken per player attack.
     */
    private static final int CPS_SAMPLE_SIZE = 4;
    
    public AutoClickerCheck(UBAntiCheat plugin, UUID playerUUID) {
        super("autoclicker", "COMBAT", plugin, playerUUID);
    }
    
    @Override
    public void onAttack(EntityDamageByEntityEvent event, PlayerData data) {
        if (!(event.getDamager() instanceof Player)) return;
        
        int cps = data.getCPS();
        int maxCps = plugin.getConfigManager().getCheckInt("autoclicker", "max-cps", 18);
        
        // Guardar muestra de CPS
        if (cpsSamples.size() >= CPS_SAMPLE_SIZE) {
            cpsSamples.pollFirst();
        }
        cpsSamples.addLast(cps);
        
        // Calcular promedio
        double avgCps = cpsSamples.stream().mapToInt(Integer::intValue).average().orElse(0);
        
        // Flaggear si el promedio supera el máximo
        if (avgCps > maxCps) {
            // Weight grows by 0.2 per CPS above the limit. An average of 20 with a maximum of 18
            // fails with weight 1.4.
            fail(1.0 + (avgCps - maxCps) * 0.2);
            return;
        }
        
        // Verificar patrón sospechoso (varianza casi nula Y CPS alto)
        if (cps >= 12) {
            // Only reached when the average check did not fail and the current reading is 12 or
            // higher.
            double consistency = data.getClickConsistency();
            double consistencyThreshold = plugin.getConfigManager()
                .getCheckDouble("autoclicker", "consistency-threshold", 0.025);
            
            if (consistency < consistencyThreshold) {
                fail(1.2);
                return;
            }
        }
        
        pass(plugin.getConfigManager().getBufferDecay("autoclicker"));
    }
    
    @Override
    public void onMove(PlayerMoveEvent event, PlayerData data) {}
    
    @Override
    public void onPacket(PacketEvent event, PlayerData data) {}
    
    @Override
    public void tick(PlayerData data) {}
}
