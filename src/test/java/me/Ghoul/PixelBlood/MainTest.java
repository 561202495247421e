/*
 * Tests what Main and the admin menu do: writing the default config and cancelling every task on
 * stop, the menu's toggle buttons, locked slots, permissions, cleanup and reload, and the /pb
 * command's replies. Menu buttons are reached by clicking raw slots: 10 toggles Player Blood, 40
 * shows the status, 44 cleans up and 45 reloads.
 */
package me.Ghoul.PixelBlood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.Test;

/** Jobs 1 and 10 to 13: start and stop, the admin menu, status, cleanup and reload. */
class MainTest extends ServerTestBase {

    private File configFile() {
        // The config the plug-in writes inside this test's temporary server folder.
        return new File(root.toFile(), "plugins/PixelBlood/config.yml");
    }

    @Test
    void startWritesDefaultConfigAndStopCancelsEveryTask() {
        assertTrue(configFile().exists());
        assertFalse(YamlConfiguration.loadConfiguration(configFile()).getBoolean("Legacy-Hit-Blood.Enabled", true));
        assertEquals("BONE_BLOCK", YamlConfiguration.loadConfiguration(configFile()).getString("EnemyMobs.Skeleton"));

        config("Bleeding.Chance", 100.0);
        // A 12-damage hit at a 100% chance starts a bleed and leaves Steve low enough for a trail,
        // and the zombie's death leaves a pool.
        run("join Steve", "summon zombie z1 3 64 0", "damage Steve 12 by z1", "kill z1", "wait 21");
        assertEquals("Active bleeds: 1, tracked trails: 1, pool tasks: 1", counts());

        server.shutdown();
        // After shutdown no scheduled task is left, so stopping the plug-in cancelled the bleed,
        // trail and pool tasks.
        assertEquals(0, server.getScheduler().getPendingCount());
    }

    @Test
    void menuToggleFlipsThePathSavesItAndReopensWithTheNewStatus() throws Exception {
        run("join Steve", "op Steve", "as Steve pb");
        assertEquals("menu Steve: PixelBlood | Admin", lines("menu").get(0));
        // Slot 10 is the Player Blood button, and its text shows the path's current state.
        assertTrue(lines("  10 Player Blood").get(0).contains("Status: Enabled"));

        clear();
        // The menu is redrawn on the next tick, so the wait lets the new status appear.
        run("click Steve 10", "wait 1");
        assertEquals(1, lines("message Steve: PixelBlood » Player Blood is now Disabled").size());
        assertTrue(lines("  10 Player Blood").get(0).contains("Status: Disabled"));
        // The change is saved to disk, not only held in memory.
        assertTrue(Files.readString(configFile().toPath()).contains("Enabled: false"));
        assertFalse(YamlConfiguration.loadConfiguration(configFile()).getBoolean("Player.Enabled", true));

        // A second click within 250 ms is ignored.
        run("click Steve 10");
        assertFalse(plugin.getConfig().getBoolean("Player.Enabled", true));
    }

    @Test
    void menuItemsCannotBeTakenOrDraggedIn() {
        run("join Steve", "op Steve", "as Steve pb", "click Steve 0");
        Player steve = server.player("Steve");
        // Clicking slot 0 leaves the menu's item in place.
        assertNotNull(steve.getOpenInventory().getItem(0));

        // Raw slot 3 lies in the menu and 60 in the player's own inventory. A drag that touches
        // the menu is cancelled, while one kept to slot 60 is allowed.
        InventoryDragEvent intoMenu = new InventoryDragEvent(steve.getOpenInventory(), Set.of(3, 60));
        server.getPluginManager().callEvent(intoMenu);
        assertTrue(intoMenu.isCancelled());
        InventoryDragEvent ownInventory = new InventoryDragEvent(steve.getOpenInventory(), Set.of(60));
        server.getPluginManager().callEvent(ownInventory);
        assertFalse(ownInventory.isCancelled());
    }

    @Test
    void permissionsGateTheMenuTogglesAndCleanup() {
        run("join Alex", "as Alex pb");
        assertEquals(1, lines("message Alex: PixelBlood » You do not have permission.").size());
        assertTrue(lines("menu").isEmpty());

        // pb.gui opens the menu but cannot change settings, so Player.Enabled stays on.
        run("perm Alex pb.gui", "as Alex pb", "click Alex 10");
        assertEquals(1, lines("message Alex: PixelBlood » You need pb.admin to change settings.").size());
        assertTrue(plugin.getConfig().getBoolean("Player.Enabled", true));

        // The waits keep each click past the menu's click cooldown.
        run("wait 6", "click Alex 44");
        assertEquals(1, lines("message Alex: PixelBlood » You do not have permission to cleanup effects.").size());

        run("wait 6", "click Alex 40", "wait 1");
        // The status button closes the menu and sends the status lines, including the runtime
        // counts, to the player.
        assertTrue(server.player("Alex").getOpenInventory() == null);
        assertEquals(1, lines("message Alex: Active bleeds: 0").size());

        // An unknown word gets the usage line, and the console asking for the menu is told to use
        // status instead.
        run("as Alex pb nonsense", "pb gui");
        assertEquals(1, lines("message Alex: PixelBlood » Usage: /pb [gui|status]").size());
        assertEquals(1, lines("message CONSOLE: PixelBlood » The menu is for players only").size());
    }

    @Test
    void cleanupButtonClearsRunningBleedTrailAndPool() {
        config("Bleeding.Chance", 100.0);
        // The hit starts a bleed and leaves Steve low enough for a trail, and the zombie's death
        // starts a pool task.
        run("join Steve", "op Steve", "summon zombie z1 3 64 0", "damage Steve 12 by z1", "kill z1", "wait 6");
        assertEquals("Active bleeds: 1, tracked trails: 1, pool tasks: 1", counts());

        run("as Steve pb", "click Steve 44");
        assertEquals(1, lines("message Steve: PixelBlood » Cleared 1 trails, 1 pools and 1 bleeds").size());
        assertEquals("Active bleeds: 0, tracked trails: 0, pool tasks: 0", counts());
        clear();
        // No particles in the next 12 ticks show that the cleared tasks were really stopped.
        run("wait 12");
        assertTrue(lines("particle").isEmpty());
    }

    @Test
    void reloadButtonTakesUpAChangedConfig() throws Exception {
        run("join Steve", "op Steve", "as Steve pb");
        // Edits the file on disk behind the plug-in's back, so only the reload button can pick the
        // change up.
        String changed = Files.readString(configFile().toPath()).replace("BloodSpray:\n  Enabled: true", "BloodSpray:\n  Enabled: false");
        Files.writeString(configFile().toPath(), changed);

        run("click Steve 45");
        assertEquals(1, lines("message Steve: PixelBlood » config.yml reloaded.").size());
        run("summon zombie z1 3 64 0", "kill z1", "wait 3");
        // After the reload the death spray is off, while dust particles still appear.
        assertTrue(lines("firework").isEmpty());
        assertFalse(lines("particle DUST").isEmpty());
    }
}
