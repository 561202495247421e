/*
 * Tests the low-health blood trails and the death pools, with the burst, bleeding and spray off so
 * that only these two make particles. A trail tick is told apart by its count=10 dust line, and a
 * pool by its lines at y 64.05. The tests cover when a trail starts and ends, the hazard and
 * contact rules, how long a pool lasts and when no pool forms.
 */
package me.Ghoul.PixelBlood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 5 and 6: low-health trails and death pools. */
class TrailAndPoolTest extends ServerTestBase {

    @BeforeEach
    void onlyTrailsAndPools() {
        config("Combat-Burst.Enabled", false);
        config("Bleeding.Enabled", false);
        config("BloodSpray.Enabled", false);
        run("join Steve", "summon zombie z1 3 64 0");
    }

    private long trailBursts() {
        // Only a trail tick draws dust with a count of 10.
        return lines("particle DUST").stream().filter(line -> line.contains("count=10 ")).count();
    }

    @Test
    void lowHealthLeavesATrailUntilHealedAndTheTimeIsOver() {
        config("Blood-Trails.Duration-Seconds-After-Hit", 1);
        // Ten damage leaves the zombie at a low 10 health. With a duration of 1 second after the
        // hit, at least 3 trail bursts appear in 11 ticks.
        run("damage z1 10 by Steve", "wait 11");
        assertTrue(trailBursts() >= 3);
        assertTrue(counts().startsWith("Active bleeds: 0, tracked trails: 1"));

        // Healing ends the low-health state. The 25 ticks then let the duration run out before
        // output is checked again.
        server.entity("z1").setHealth(20.0D);
        run("wait 25");
        clear();
        run("wait 10");
        assertEquals(0, trailBursts());
        assertTrue(counts().contains("tracked trails: 0"));
    }

    @Test
    void aHighHealthHitOrAHazardUnderfootMakesNoTrailTick() {
        // A 2-damage hit keeps health high, so no trail tick happens.
        run("damage z1 2 by Steve", "wait 6");
        assertEquals(0, trailBursts());

        // A low-health zombie standing in a cactus gets no trail ticks.
        run("damage z1 10 by Steve", "wait 1", "setblock 3 64 0 cactus");
        clear();
        run("wait 11");
        assertEquals(0, trailBursts());
    }

    @Test
    void contactDamageGivesOneShortVisualPerFiveSeconds() {
        // Two CRAMMING hits give a single short burst, and no trail is tracked for them.
        run("damage Steve 12 CRAMMING", "damage Steve 1 CRAMMING", "wait 11");
        assertEquals(1, trailBursts());
        assertTrue(counts().contains("tracked trails: 0"));

        // The environmental cooldown blocks contact trails first, unless it is off.
        run("damage z1 12 CONTACT", "wait 2");
        assertEquals(1, trailBursts());
        config("Visual-Cooldowns.Environmental-Damage.Enabled", false);
        run("summon zombie z2 3 64 0", "damage z2 12 CONTACT", "wait 2");
        // With the cooldown off, z2's contact hit gets its burst and makes the second one.
        assertEquals(2, trailBursts());
    }

    @Test
    void aDeathOnTheGroundLeavesAPoolForItsSeconds() {
        // The pool runs for 1 second and draws every 15 ticks. It is still counted after 2 ticks
        // and gone after 37 more, having drawn 36 lines at y 64.05.
        config("Blood-Pools.Duration-Seconds", 1);
        config("Blood-Pools.Interval-Ticks", 15);
        run("kill z1", "wait 2");
        assertTrue(counts().endsWith("pool tasks: 1"));
        run("wait 35");
        assertEquals(36, lines("particle DUST").stream().filter(line -> line.contains(" 64.05 ")).count());
        assertTrue(counts().endsWith("pool tasks: 0"));
    }

    @Test
    void noGroundNoPoolAndOnePoolForAPlayer() {
        // A zombie that dies in the air at y 80 leaves no pool, and nothing else here draws
        // particles.
        run("tp z1 3 80 0", "kill z1", "wait 2");
        assertTrue(lines("particle").isEmpty());

        run("kill Steve", "wait 2");
        // A dying player leaves one pool of 18 dust lines.
        assertEquals(18, lines("particle DUST").size());
    }
}
