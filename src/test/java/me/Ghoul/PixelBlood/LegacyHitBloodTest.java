/*
 * Tests the legacy hit blood: which block each victim bleeds, the on and category switches, the
 * environmental cooldown that limits it, and PvP hits with no protection plug-in loaded. The
 * default config turns this system off, so each test turns it on first and turns bleeding off.
 */
package me.Ghoul.PixelBlood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 8: the legacy hit blood and the environmental-damage cooldown that rate-limits it. */
class LegacyHitBloodTest extends ServerTestBase {

    @BeforeEach
    void legacyOn() {
        config("Legacy-Hit-Blood.Enabled", true);
        config("Bleeding.Enabled", false);
        run("join Steve", "summon skeleton s1 3 64 0");
    }

    @Test
    void aHitPlaysTheVictimsBloodBlock() {
        // The skeleton's blood block comes from its mob section, and the effect plays mid-body at
        // y 65.
        run("damage s1 2 by Steve");
        assertEquals(List.of("effect STEP_SOUND 3.00 65.00 0.00 BONE_BLOCK"), lines("effect"));

        // Player.Block is used while no BloodType is set. Once OBSIDIAN is set as BloodType it
        // wins, including for fall damage.
        config("Player.Block", "SLIME_BLOCK");
        run("damage Steve 2 by s1");
        config("Player.BloodType", "OBSIDIAN");
        run("damage Steve 2 FALL", "summon cow c1", "damage c1 1 by Steve", "summon bat b1", "damage b1 1 by Steve");
        // The first effect, from the skeleton, is skipped. The cow and the bat have no block that
        // matches and fall back to REDSTONE_BLOCK.
        assertEquals(List.of("SLIME_BLOCK", "OBSIDIAN", "REDSTONE_BLOCK", "REDSTONE_BLOCK"),
                lines("effect").stream().skip(1).map(line -> line.substring(line.lastIndexOf(' ') + 1)).toList());
    }

    @Test
    void offOrDisabledCategoryPlaysNothing() {
        config("Hostile-Mobs.Enabled", false);
        run("damage s1 2 by Steve");
        config("Hostile-Mobs.Enabled", true);
        config("Legacy-Hit-Blood.Enabled", false);
        run("damage s1 2 by Steve");
        assertTrue(lines("effect").isEmpty());
    }

    @Test
    void contactDamageShowsHitBloodOncePerCooldown() {
        // The second CONTACT hit falls inside the cooldown and plays nothing.
        run("damage Steve 1 CONTACT", "wait 1", "damage Steve 1 CONTACT");
        assertEquals(1, lines("effect").size());

        config("Visual-Cooldowns.Environmental-Damage.Block-Hit-Blood-Completely", true);
        // With hiding made complete, lava on the skeleton shows no blood at all.
        run("damage s1 1 LAVA");
        assertEquals(1, lines("effect").size());

        // With only fall listed, contact is no longer limited, so both hits on the skeleton bleed.
        // Steve's fall is fully hidden, making 1 + 2 = 3 effects.
        config("Visual-Cooldowns.Environmental-Damage.Damage-Causes", List.of("fall"));
        run("damage s1 1 CONTACT", "damage s1 1 CONTACT", "damage Steve 1 FALL");
        assertEquals(3, lines("effect").size());
    }

    @Test
    void withoutWorldGuardPlayerHitsBleed() {
        // Without WorldGuard loaded, the region command has no effect on the hit, and player
        // against player bleeds as usual.
        run("join Alex", "rg define spawn -10 0 -10 10 100 10", "damage Alex 2 by Steve", "wait 1");
        assertEquals(1, lines("effect").size());
        assertTrue(lines("particle DAMAGE_INDICATOR").size() >= 1);
        run("pb status");
        // With no protection plug-in, the status reports the None hook as disabled.
        assertEquals(1, lines("message CONSOLE: Protection hook: None (disabled)").size());
    }
}
