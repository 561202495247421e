/*
 * Tests the bleeding listener on a joined player and a zombie, with every qualifying hit starting
 * a bleed and bleed damage every 2 ticks. They cover the start and stop messages, damage down to
 * the health floor, the exempt cases, refreshing, ending on quit or death, and surviving a reload.
 */
package me.Ghoul.PixelBlood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 4: bleeding. */
class BleedingTest extends ServerTestBase {

    @BeforeEach
    void everyHitBleeds() {
        config("Bleeding.Chance", 100.0);
        config("Bleeding.Damage-Interval-Ticks", 2);
        run("join Steve", "summon zombie z1 3 64 0");
    }

    @Test
    void aHitStartsABleedThatFallsToTheFloorAndEnds() {
        // With a floor of 17.5, one hit of 1 takes Steve from 20 to 19. Three bleed ticks of 0.5
        // then reach 17.5, where the bleed stops and sends its end message.
        config("Bleeding.Minimum-Health", 17.5);
        run("damage Steve 1 by z1", "wait 10");
        assertEquals(1, lines("message Steve: You are bleeding!").size());
        assertEquals(1, lines("sound ENTITY_PLAYER_HURT").size());
        assertTrue(lines("particle DUST").size() >= 2);
        assertEquals(List.of("health Steve 20.00 -> 19.00", "health Steve 19.00 -> 18.50", "health Steve 18.50 -> 18.00",
                "health Steve 18.00 -> 17.50"), lines("health Steve"));
        assertEquals(1, lines("message Steve: Your wounds stop bleeding.").size());
        assertTrue(counts().startsWith("Active bleeds: 0"));
    }

    @Test
    void creativePlayersAndSmallHitsNeverBleed() {
        // A creative player and a hit of only 0.5 both get no bleed message.
        run("gamemode creative Steve", "damage Steve 1 by z1", "gamemode survival Steve", "damage Steve 0.5 by z1", "wait 2");
        assertTrue(lines("message Steve").isEmpty());
    }

    @Test
    void aReHitRefreshesTheBleed() {
        // The second hit sends a second start message but keeps a single bleed and never ends the
        // first one.
        run("damage Steve 1 by z1", "wait 1", "damage Steve 1 by z1", "wait 1");
        assertEquals(2, lines("message Steve: You are bleeding!").size());
        assertTrue(lines("message Steve: Your wounds").isEmpty());
        assertTrue(counts().startsWith("Active bleeds: 1"));
    }

    @Test
    void quitAndDeathStopTheBleed() {
        run("join Alex", "damage Steve 1 by z1", "damage Alex 1 by z1", "wait 1");
        assertTrue(counts().startsWith("Active bleeds: 2"));
        run("quit Steve", "kill Alex");
        assertTrue(counts().startsWith("Active bleeds: 0"));
    }

    @Test
    void reloadKeepsARunningBleed() {
        // Saved first because button 45 rereads the file, which would otherwise lose the chance
        // and interval set above. Two health lines in 4 ticks show the bleed kept its 2-tick
        // interval.
        plugin.saveConfig();
        run("op Steve", "damage Steve 1 by z1", "wait 1", "as Steve pb", "click Steve 45", "wait 1");
        assertTrue(counts().startsWith("Active bleeds: 1"));
        clear();
        run("wait 4");
        assertEquals(2, lines("health Steve").size());
    }
}
