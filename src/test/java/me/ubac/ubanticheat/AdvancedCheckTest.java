package me.ubac.ubanticheat;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The world and advanced checks, fed by packets, attacks and ticks.
 */
class AdvancedCheckTest extends StandInTest {

    /**
     * Sends the packet count times and sleeps sleepMs real milliseconds after each one. A sleepMs
     * of 0 sends them back to back.
     */
    private void packets(int count, long sleepMs, String type, String... args) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            server.packet("Steve", type, args);
            Thread.sleep(sleepMs);
        }
    }

    @Test
    void fastbreakFlagsQuickBreaksButNotNormalOnes() throws Exception {
        start();
        // Each of the three digs is held 400 ms before it stops, slow enough to leave no fastbreak
        // buffer.
        for (int i = 0; i < 3; i++) {
            server.packet("Steve", "BLOCK_DIG", "START_DESTROY_BLOCK");
            Thread.sleep(400);
            server.packet("Steve", "BLOCK_DIG", "STOP_DESTROY_BLOCK");
        }
        assertFalse(debug("Steve").contains("Buffer[fastbreak]"));
        // Four stop packets with no start and no pause between them produce exactly one alert.
        packets(4, 0, "BLOCK_DIG", "STOP_DESTROY_BLOCK");
        assertEquals(1, alerts("fastbreak"));
    }

    @Test
    void hitboxFlagsHitsWhoseLookMissesTheTarget() throws Exception {
        start();
        server.join("Alex", 0, 64, 2);
        // Each hit on Alex sweeps onto Bob and Carl beside him, off the look ray.
        server.join("Bob", 2, 64, 2);
        server.join("Carl", -2, 64, 2);
        for (int i = 0; i < 3; i++) {
            server.attack("Steve", "Alex", 1);
            server.attack("Steve", "Bob", 1, "ENTITY_SWEEP_ATTACK");
            server.attack("Steve", "Carl", 1, "ENTITY_SWEEP_ATTACK");
        }
        assertFalse(debug("Steve").contains("Buffer[hitbox]"));
        // Three more direct hits while Steve still faces Alex; only after them does Steve turn to
        // yaw 90, away from Alex along +z.
        for (int i = 0; i < 3; i++) server.attack("Steve", "Alex", 1);
        server.move("Steve", 0, 64, 0, 90, 0, true);
        for (int i = 0; i < 4; i++) server.attack("Steve", "Alex", 1);
        assertEquals(1, alerts("hitbox"));
    }

    @Test
    void crystalauraFlagsAttacksRightAfterPlacing() throws Exception {
        start();
        // A 60 ms pause between placing and attacking counts as normal. The five pairs that follow
        // have no pause and must flag at least once.
        for (int i = 0; i < 2; i++) {
            server.packet("Steve", "BLOCK_PLACE");
            Thread.sleep(60);
            server.packet("Steve", "USE_ENTITY");
        }
        assertFalse(debug("Steve").contains("Buffer[crystalaura]"));
        for (int i = 0; i < 5; i++) {
            server.packet("Steve", "BLOCK_PLACE");
            server.packet("Steve", "USE_ENTITY");
        }
        assertTrue(alerts("crystalaura") >= 1);
    }

    @Test
    void anchorauraFlagsRapidInteractionsButNotNormalOnes() throws Exception {
        start();
        // Five uses 80 ms apart leave no buffer. The eight that follow with no pause must flag at
        // least once.
        packets(5, 80, "USE_ITEM");
        assertFalse(debug("Steve").contains("Buffer[anchoraura]"));
        packets(8, 0, "USE_ITEM");
        assertTrue(alerts("anchoraura") >= 1);
    }

    @Test
    void autototemFlagsInstantSwapsAfterNearLethalHit() throws Exception {
        start();
        server.join("Alex", 0, 64, 2);
        // The three clicks before Alex's 20-damage hit and the six after it together must give
        // exactly one alert.
        packets(3, 0, "WINDOW_CLICK", "0", "40");
        server.attack("Alex", "Steve", 20);
        packets(6, 0, "WINDOW_CLICK", "0", "40");
        assertEquals(1, alerts("autototem"));
    }

    @Test
    void espFlagsTrackingAPlayerBehindAWall() throws Exception {
        start();
        // Mod is sent to world_nether, away from Steve and Alex.
        server.teleport("Mod", 0, 64, 0, "world_nether");
        server.join("Alex", 0, 64, 10);
        server.tick(50);
        assertFalse(debug("Steve").contains("Buffer[esp]"));
        // Stone at z 5, y 65 stands between Steve at z 0 and Alex at z 10. Fifty more ticks with
        // it in place give exactly one alert.
        server.setBlock(0, 65, 5, Material.STONE);
        server.tick(50);
        assertEquals(1, alerts("esp"));
    }

    @Test
    void macedamageFlagsHeavyMaceHitsFromLowHeight() throws Exception {
        start();
        server.join("Alex", 0, 64, 2);
        server.hold("Steve", Material.MACE);
        // A smash after a ten-block fall, landed one block above Alex.
        server.move("Steve", 0, 65, 0, 0, 0, false);
        server.set("Steve", "fall", "10");
        for (int i = 0; i < 3; i++) server.attack("Steve", "Alex", 30);
        assertFalse(debug("Steve").contains("Buffer[macedamage]"));
        // Steve lands at y 64. Two 15-damage hits and then three 30-damage hits follow, and
        // together they must give exactly one alert.
        server.move("Steve", 0, 64, 0, 0, 0, true);
        for (int i = 0; i < 2; i++) server.attack("Steve", "Alex", 15);
        for (int i = 0; i < 3; i++) server.attack("Steve", "Alex", 30);
        assertEquals(1, alerts("macedamage"));
    }
}
