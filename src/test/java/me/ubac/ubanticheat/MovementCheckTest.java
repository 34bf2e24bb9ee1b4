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
        // Knocked back in a jump onto a block, so the landing is not judged; then a jump from it.
        move(64.5, false);
        server.velocity("Steve");
        move(65.2, false);
        move(65, true);
        Thread.sleep(2_000);
        move(65.6, false);
        move(66.2, false);
        move(66.2, false);
        move(65, true);
        move(64, true);
        assertFalse(debug("Steve").contains("Buffer[jump]"));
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
        // Falls that end in water, then walks out onto the ground.
        for (int i = 0; i < 2; i++) {
            for (int y = 74; y >= 66; y--) move(y, false);
            server.set("Steve", "water", "true");
            move(65, false);
            server.set("Steve", "water", "false");
            move(64, true);
        }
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
        // Jump Boost IV lifts a jump's first tick to 0.82.
        server.effect("Steve", "JUMP_BOOST", 3);
        for (int i = 0; i < 3; i++) {
            move(69.82, false);
            move(70.5, false);
            move(69, true);
        }
        assertEquals(1, alerts("step"));
    }
}
