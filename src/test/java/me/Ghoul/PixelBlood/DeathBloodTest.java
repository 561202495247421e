/*
 * Tests the death spray: a mob's death launches a firework tagged with the plug-in's key, which
 * bursts red at the body without harming anyone and is then removed. The tests also show that harm
 * is withheld only from tagged fireworks, and that the world and mob category switches stop the
 * spray.
 */
package me.Ghoul.PixelBlood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Firework;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Job 2: the death firework spray. */
class DeathBloodTest extends ServerTestBase {

    @Test
    void zombieDeathMakesOneTaggedRedBurstThatHurtsNobody() {
        // Steve stands next to the zombie so that any firework damage to him would show as a
        // health line.
        run("join Steve", "tp Steve 4 64 0", "summon zombie z1 3 64 0", "kill z1");
        Firework firework = (Firework) server.getWorld().getEntities().stream().filter(Firework.class::isInstance).findFirst().orElseThrow();
        // The tag is the byte 1 under the plug-in's blood_firework key. It marks the firework as
        // the plug-in's own.
        assertEquals((byte) 1, firework.getPersistentDataContainer().get(new NamespacedKey(plugin, "blood_firework"), PersistentDataType.BYTE));
        assertTrue(firework.isSilent());

        run("wait 20");
        assertEquals(1, lines("firework").size());
        // Power 0 makes the red BURST go off right at the death spot, 3, 64, 0.
        assertTrue(lines("firework").get(0).startsWith("firework 3.00 64.00 0.00 [BURST colors=[255,0,0] fade=[255,0,0] trail] power=0"));
        assertTrue(lines("health Steve").isEmpty());
        assertTrue(server.getWorld().getEntities().stream().noneMatch(Firework.class::isInstance));
    }

    @Test
    void anUntaggedFireworkStillHurts() {
        run("join Steve");
        // A firework spawned without the tag still damages Steve, so the harmless burst depends on
        // the tag alone.
        server.getWorld().spawn(new Location(server.getWorld(), 1, 64, 0), Firework.class).detonate();
        assertEquals(1, lines("health Steve").size());
    }

    @Test
    void disabledWorldCategoryOrSprayMakesNone() {
        // Each switch is read at the next kill, with no reload between them.
        config("Worlds.world.Enabled", false);
        run("summon zombie z1 3 64 0", "kill z1");
        config("Worlds.world.Enabled", true);
        config("Hostile-Mobs.Enabled", false);
        run("summon zombie z2 3 64 0", "kill z2", "summon cow c1 3 64 0", "kill c1");
        config("Passive-Mobs.Enabled", false);
        config("Neutral-Mobs.Enabled", false);
        run("summon wolf w1 3 64 0", "kill w1", "summon wither b1 3 64 0", "kill b1");
        run("wait 2");
        // Only the cow (passive) and the wither (boss, though a monster) were still enabled.
        assertEquals(2, lines("firework").size());
    }
}
