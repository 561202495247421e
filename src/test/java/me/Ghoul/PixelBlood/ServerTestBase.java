/*
 * Gives each test its own server in a fresh temporary folder, with the plug-in loaded from
 * target/classes, and shuts it down afterwards. Helpers run console-style lines, set config in
 * memory, filter and clear the server's output lines, and read the runtime counts back from /pb
 * status.
 */
package me.Ghoul.PixelBlood;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder and loads the plug-in from its plugin.yml, as a server does.
 */
abstract class ServerTestBase {
    @TempDir
    Path root;
    StandInServer server;
    Main plugin;

    /**
     * Subclasses return true to have WorldGuard present.
     */
    boolean withWorldGuard() {
        return false;
    }

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(root.toFile(), false);
        // WorldGuard is loaded before the plug-in so that it is already there while the plug-in
        // enables.
        if (withWorldGuard()) {
            server.loadWorldGuard();
        }
        // Loads the compiled classes, so the main code must be built before the tests run.
        plugin = (Main) server.loadPlugin(new File("target/classes"));
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
    }

    void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    void config(String path, Object value) {
        // Changes only the in-memory config. A reload that rereads the file drops this value
        // unless it was saved.
        plugin.getConfig().set(path, value);
    }

    List<String> lines(String prefix) {
        // Output lines are matched by prefix, so a short prefix such as "particle" matches every
        // particle line.
        return server.getOutput().stream().filter(line -> line.startsWith(prefix)).toList();
    }

    void clear() {
        server.getOutput().clear();
    }

    /** The runtime counts line of /pb status. */
    String counts() {
        // Earlier status calls stay in the output, so only the last counts line belongs to this
        // call.
        run("pb status");
        List<String> counts = lines("message CONSOLE: Active bleeds");
        return counts.get(counts.size() - 1).substring("message CONSOLE: ".length());
    }
}
