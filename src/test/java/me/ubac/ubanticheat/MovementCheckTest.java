package me.ubac.ubanticheat;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The movement checks, fed by Steve's moves.
 */
class MovementCheckTest extends StandInTest {

    private void move(double y, boolean ground) {
        server.move("Steve", 0, y, 0, 0, 0, ground);
    }

    /** A jump from y 64 to the given height, judged at its peak, then the landing. */
    private void jump(double height) {
        move(64 + height / 2, false);
        move(64 + height, false);
        move(64 + height, false);
        move(64, true);
    }

    /** A ten-block fall; a no-fall cheat leaves the server no fall distance at the landing. */
    private void fall(boolean cheat) {
        for (int y = 74; y >= 65; y--) move(y, false);
        if (cheat) server.set("Steve", "fall", "0");
        move(64, true);
    }

    @Test
    void speedFlagsRunningButNotWalking() throws Exception {
        start();
        for (int i = 1; i <= 10; i++) server.move("Steve", 0, 64, 0.28 * i, 0, 0, true);
        speed(5);
        assertEquals(1, alerts("speed"));
    }

    @Test
    void speedAllowsIceAndSpeedEffect() throws Exception {
        start();
        for (int z = 0; z <= 6; z++) server.setBlock(0, 63, z, Material.ICE);
        speed(10);
        server.effect("Steve", "SPEED", 5);
        speed(10);
        assertFalse(debug("Steve").contains("Buffer[speed]"));
    }

    @Test
    void flyFlagsHoveringButNotAllowedFlight() throws Exception {
        start();
        server.set("Steve", "allowflight", "true");
        for (int i = 0; i < 30; i++) move(70, false);
        move(64, true);
        assertFalse(debug("Steve").contains("Buffer[fly]"));
        server.set("Steve", "allowflight", "false");
        for (int i = 0; i < 25; i++) move(70, false);
        assertEquals(1, alerts("fly"));
    }

    @Test
    void jumpFlagsHighJumpsUnlessJumpBoost() throws Exception {
        start();
        jump(2.0);
        jump(2.0);
        assertEquals(1, alerts("jump"));
        server.effect("Steve", "JUMP_BOOST", 1);
        jump(2.0);
        jump(2.0);
        jump(2.0);
        assertEquals(1, alerts("jump"));
    }

    @Test
    void nofallFlagsLandingsWithoutFallDistance() throws Exception {
        start();
        fall(false);
        fall(false);
        assertFalse(debug("Steve").contains("Buffer[nofall]"));
        fall(true);
        fall(true);
        assertEquals(1, alerts("nofall"));
    }

    @Test
    void stepFlagsTallStepsButNotHalfBlocks() throws Exception {
        start();
        for (double y = 64.5; y <= 66; y += 0.5) move(y, true);
        assertFalse(debug("Steve").contains("Buffer[step]"));
        for (int y = 67; y <= 69; y++) move(y, true);
        assertEquals(1, alerts("step"));
    }
}
