/*
 * Tests the killaura, reach, aimassist, triggerbot, autoclicker and criticals checks by scripting
 * Steve's swing packets, attacks and moves. The override of start makes Alex join after Steve in
 * every test. Most tests send a passing pattern, assert that no buffer shows in /ubac debug, then
 * send a failing pattern and expect exactly one alert.
 */
package me.ubac.ubanticheat;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The combat checks, fed by attacks and packets. Alex stands 2 blocks in front of Steve.
 */
class CombatCheckTest extends StandInTest {

    /**
     * The ARM_ANIMATION packet just before a 1-damage attack makes it a swung hit.
     */
    private void swingAndAttack(String victim) {
        server.packet("Steve", "ARM_ANIMATION");
        server.attack("Steve", victim, 1);
    }

    @Override
    void start(String... edits) throws Exception {
        // Alex is added only after the base start, so Steve is already online.
        super.start(edits);
        server.join("Alex", 0, 64, 2);
    }

    @Test
    void killauraFlagsHitsWithoutSwingButNotSwungHits() throws Exception {
        start();
        for (int i = 0; i < 15; i++) swingAndAttack("Alex");
        assertFalse(debug("Steve").contains("Buffer[killaura]"));
        // A swing counts for 100 ms.
        Thread.sleep(150);
        // Fifteen hits with no swing packet, after the last swing has expired.
        for (int i = 0; i < 15; i++) server.attack("Steve", "Alex", 1);
        assertEquals(1, alerts("killaura"));
    }

    @Test
    void killauraFlagsSwitchingTargets() throws Exception {
        start();
        // Bob stands half a block beside Alex, both in front of Steve.
        server.join("Bob", 0.5, 64, 2);
        // Hits on Alex that sweep onto Bob are no switches.
        for (int i = 0; i < 3; i++) {
            swingAndAttack("Alex");
            server.attack("Steve", "Bob", 1, "ENTITY_SWEEP_ATTACK");
        }
        assertFalse(debug("Steve").contains("Buffer[killaura]"));
        // Five swung hits that alternate Alex, Bob, Alex, Bob, Alex.
        for (int i = 0; i < 5; i++) swingAndAttack(i % 2 == 0 ? "Alex" : "Bob");
        assertEquals(1, alerts("killaura"));
    }

    @Test
    void killauraFlagsHitsBehindTheBack() throws Exception {
        start();
        // Carl at z -2 is behind Steve, who faces +z.
        server.join("Carl", 0, 64, -2);
        for (int i = 0; i < 6; i++) swingAndAttack("Carl");
        assertEquals(1, alerts("killaura"));
    }

    @Test
    void reachFlagsHitsFromTooFar() throws Exception {
        start();
        // Four hits at Alex's starting distance of 2 blocks.
        for (int i = 0; i < 4; i++) swingAndAttack("Alex");
        // Alex's box 3 blocks from Steve's eye: the longest vanilla reach.
        server.teleport("Alex", 0, 64, 3.3);
        for (int i = 0; i < 4; i++) swingAndAttack("Alex");
        assertFalse(debug("Steve").contains("Buffer[reach]"));
        // Alex moved to z 4, beyond the 3.3 case.
        server.teleport("Alex", 0, 64, 4);
        for (int i = 0; i < 4; i++) swingAndAttack("Alex");
        assertEquals(1, alerts("reach"));
    }

    @Test
    void aimassistFlagsSteadyRotationsInCombat() throws Exception {
        start();
        // There are 46 moves: yaw climbs 2 a move from 0 to 90 and pitch climbs 1 a move from -45
        // to 0. Swung hits at i 0, 10, 20, 30 and 40 keep Steve in combat.
        for (int i = 0; i <= 45; i++) {
            if (i % 10 == 0) swingAndAttack("Alex");
            server.move("Steve", 0, 64, 0, 2 * i, -45 + i, true);
        }
        assertEquals(1, alerts("aimassist"));
    }

    @Test
    void triggerbotFlagsInstantReactionsButNotHumanOnes() throws Exception {
        start();
        for (int i = 0; i < 3; i++) {
            server.move("Steve", 0, 64, 0, 0, 0, true);
            // A 100 ms pause between the move and the hit passes as a human reaction.
            Thread.sleep(100);
            swingAndAttack("Alex");
        }
        assertFalse(debug("Steve").contains("Buffer[triggerbot]"));
        for (int i = 0; i < 4; i++) {
            // Here the hit comes straight after the move, with no pause.
            server.move("Steve", 0, 64, 0, 0, 0, true);
            swingAndAttack("Alex");
        }
        assertEquals(1, alerts("triggerbot"));
    }

    @Test
    void autoclickerFlagsAverageCpsOverMax() throws Exception {
        start();
        // The 20th to 23rd clicks within a second average 18.5 to 21.5 CPS.
        for (int i = 0; i < 23; i++) swingAndAttack("Alex");
        assertEquals(1, alerts("autoclicker"));
    }

    @Test
    void criticalsFlagsCritsWithoutAFall() throws Exception {
        start();
        // Steve is in the air at y 64.2 with a fall distance of only 0.001. Eighteen swung hits
        // there must give one alert.
        server.move("Steve", 0, 64.2, 0, 0, 0, false);
        server.set("Steve", "fall", "0.001");
        for (int i = 0; i < 18; i++) swingAndAttack("Alex");
        assertEquals(1, alerts("criticals"));
    }
}
