/*
 * Tests the combat blood burst: the particle count per hit, its direction and colour, weapon
 * styles, the per-victim cooldown and the switches. Trails and bleeding are off so that the dust
 * lines come only from the burst. Most amounts are read through centredAmount, which turns
 * splatter off so that one hit gives one dust line with the whole count.
 */
package me.Ghoul.PixelBlood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3: the combat blood burst. */
class CombatBurstTest extends ServerTestBase {

    @BeforeEach
    void quietOtherEffects() {
        config("Blood-Trails.Enabled", false);
        config("Bleeding.Enabled", false);
        run("join Steve", "summon zombie z1 3 64 0");
    }

    /** With splatter off, the plain BURST style shows the whole amount as one centred dust line. */
    private int centredAmount(String... lines) {
        config("Blood-Physics.Directional-Splatter", false);
        // Clearing first means the single dust line asserted below belongs to this hit alone.
        clear();
        run(lines);
        run("wait 1");
        List<String> dust = lines("particle DUST");
        assertEquals(1, dust.size(), dust::toString);
        // Pulls the number after count= out of the one dust line.
        return Integer.parseInt(dust.get(0).replaceAll(".*count=(\\d+).*", "$1"));
    }

    @Test
    void hitOnAZombieMakesABurstAwayFromTheAttacker() {
        run("damage z1 6 by Steve", "wait 1");
        List<String> dust = lines("particle DUST");
        assertEquals(12, dust.size());
        for (String line : dust) {
            // Field 2 of a dust line is x. Every particle lies past the zombie's x of 3, on the
            // far side from Steve.
            assertTrue(Double.parseDouble(line.split(" ")[2]) > 3.0D, line);
            assertTrue(line.endsWith("color=170,0,0 size=1.00"), line);
        }
    }

    @Test
    void amountFollowsSeverityCriticalsBossesAndLimits() {
        // Severity scales the amount: 2 damage gives 5 and 6 gives 12. Each wait 4 outlasts the
        // victim cooldown before z1 is hit again.
        assertEquals(5, centredAmount("damage z1 2 by Steve"));
        run("wait 4");
        assertEquals(12, centredAmount("damage z1 6 by Steve"));
        run("wait 4");
        // Fresh zombies avoid z1's cooldown. A zombie summoned with a trailing 100 gets 19 for the
        // same 6 damage that gave a plain zombie 12.
        assertEquals(21, centredAmount("summon zombie z2 3 64 0", "damage z2 10 by z1"));
        assertEquals(19, centredAmount("summon zombie b1 3 64 0 100", "damage b1 6 by z1"));

        // A falling hit with a fully charged swing is critical; the server resets the swing before the
        // damage event, so a swing one tick after the last one is not.
        run("tp Steve 2 66 0", "wait 4");
        // A fall distance above zero makes Steve's next charged hit count as falling.
        server.player("Steve").setFallDistance(1.0F);
        // The critical lifts a plain zombie's 6-damage burst from 12 to 27 and plays the critical
        // sound once.
        assertEquals(27, centredAmount("summon zombie z3 3 64 0", "damage z3 6 by Steve"));
        assertEquals(1, lines("sound ENTITY_PLAYER_ATTACK_CRIT").size());
        // Swung a tick after the critical, this hit is not charged, so the trailing-100 zombie
        // gets its plain 19.
        assertEquals(19, centredAmount("summon zombie z4 3 64 0 100", "damage z4 6 by Steve"));
        run("wait 4");
        // After 4 ticks the swing is charged again, and a critical on a trailing-100 zombie gives
        // 40.
        assertEquals(40, centredAmount("summon zombie z6 3 64 0 100", "damage z6 6 by Steve"));

        config("Combat-Burst.Global-Multiplier", 0.0);
        // A multiplier of 0 still leaves one particle, so the amount never drops below 1.
        assertEquals(1, centredAmount("summon zombie z5 3 64 0", "damage z5 6 by Steve"));
    }

    @Test
    void weaponStylesShapeTheBurst() {
        run("give Steve diamond_sword", "damage z1 6 by Steve", "wait 1");
        // A sword spreads the burst into 11 single-particle dust lines.
        assertEquals(11, lines("particle DUST").stream().filter(line -> line.contains("count=1 ")).count());

        clear();
        run("give Steve iron_axe", "summon zombie z2 3 64 0", "damage z2 6 by Steve", "wait 1");
        // An axe gives one line of 7 plus 4 lines at y 64.08, just above the ground.
        assertEquals(1, lines("particle DUST").stream().filter(line -> line.contains("count=7 ")).count());
        assertEquals(4, lines("particle DUST").stream().filter(line -> line.split(" ")[3].equals("64.08")).count());

        clear();
        // A projectile hit still gives the 12 lines of 6 damage, plus one damage indicator.
        run("summon zombie z3 3 64 0", "damage z3 6 PROJECTILE by Steve", "wait 1");
        assertEquals(12, lines("particle DUST").size());
        assertEquals(1, lines("particle DAMAGE_INDICATOR").size());
    }

    @Test
    void aVictimHasACooldown() {
        // Two hits in the same tick show one indicator, and a hit 4 ticks later shows a second
        // one.
        run("damage z1 2 by Steve", "damage z1 2 by Steve", "wait 1");
        assertEquals(1, lines("particle DAMAGE_INDICATOR").size());
        run("wait 3", "damage z1 2 by Steve", "wait 1");
        assertEquals(2, lines("particle DAMAGE_INDICATOR").size());
    }

    @Test
    void profilesAndMobSectionsColourTheBlood() {
        run("summon skeleton s1 3 64 0", "damage s1 6 by Steve", "wait 1");
        // A skeleton's blood is coloured 235,235,220 without any setting made in the test.
        assertTrue(lines("particle DUST").stream().allMatch(line -> line.contains("color=235,235,220")));

        clear();
        // A profile colour in hex, #00FF00, becomes the RGB 0,255,0 on every dust line.
        config("Blood-Profiles.Profiles.Zombie.Particle-Color", "#00FF00");
        run("damage z1 6 by Steve", "wait 1");
        assertTrue(lines("particle DUST").stream().allMatch(line -> line.contains("color=0,255,0")));
    }

    @Test
    void disabledBurstOrSoundsOff() {
        config("Damage-Severity.Sound-Enabled", true);
        run("damage z1 6 by Steve", "wait 1");
        assertEquals(1, lines("sound BLOCK_SLIME_BLOCK_HIT").size());

        clear();
        config("Combat-Burst.Enabled", false);
        // The wait clears the cooldown, so the silence after this hit comes from the switch alone.
        run("wait 4", "damage z1 6 by Steve", "wait 1");
        assertTrue(lines("particle").isEmpty());
        assertTrue(lines("sound").isEmpty());
    }
}
