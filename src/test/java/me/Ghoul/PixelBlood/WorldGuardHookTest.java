/*
 * Tests the WorldGuard hook: with WorldGuard loaded, a PvP hit where the spawn region denies PvP
 * still does damage but shows no blood of any kind. Blood comes back outside the region, when the
 * flag is set to allow, or when the hook is switched off in the config.
 */
package me.Ghoul.PixelBlood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 7: no blood for a PvP hit where WorldGuard denies PvP. */
class WorldGuardHookTest extends ServerTestBase {

    @Override
    boolean withWorldGuard() {
        return true;
    }

    @BeforeEach
    void pvpDeniedAtSpawn() {
        config("Bleeding.Chance", 100.0);
        config("Legacy-Hit-Blood.Enabled", true);
        // The spawn region reaches x 10, so Alex at x 2 and Steve stand inside it.
        run("join Steve", "join Alex", "tp Alex 2 64 0", "rg define spawn -10 0 -10 10 100 10", "rg flag spawn pvp deny");
    }

    private boolean bled() {
        // Counts as blood any particle, any block effect, or a message to Alex, which would be the
        // bleeding notice.
        return !lines("particle").isEmpty() || !lines("effect").isEmpty() || !lines("message Alex").isEmpty();
    }

    @Test
    void aHitInsideTheRegionBleedsNotAndOutsideItDoes() {
        run("damage Alex 2 by Steve", "damage Alex 2 PROJECTILE by Steve", "wait 2");
        // Both the melee hit and the projectile hit still lower Alex's health, only the blood is
        // withheld.
        assertEquals(2, lines("health Alex").size());
        assertFalse(bled());

        // At x 20 and 22 both players are outside the region, so the burst, the legacy effect and
        // a bleed all follow.
        run("tp Steve 20 64 0", "tp Alex 22 64 0", "damage Alex 2 by Steve", "wait 2");
        assertFalse(lines("particle DAMAGE_INDICATOR").isEmpty());
        assertEquals(1, lines("effect STEP_SOUND").size());
        assertEquals(1, lines("message Alex: You are bleeding!").size());

        run("pb status");
        assertEquals(1, lines("message CONSOLE: Protection hook: WorldGuard (enabled)").size());
    }

    @Test
    void attackerInsideOrAllowedRegions() {
        // Alex stands outside but Steve is still inside the region, and that alone blocks the
        // blood.
        run("tp Alex 20 64 0", "damage Alex 2 by Steve", "wait 2");
        assertFalse(bled());

        run("rg flag spawn pvp allow", "damage Alex 2 by Steve", "wait 2");
        assertTrue(bled());
    }

    @Test
    void hookSwitchedOffInConfigBleedsAsUsual() {
        // Set only in memory, with no reload, yet the next hit already bleeds inside the denied
        // region.
        config("Hooks.WorldGuard.Enabled", false);
        run("damage Alex 2 by Steve", "wait 2");
        assertTrue(bled());
    }
}
