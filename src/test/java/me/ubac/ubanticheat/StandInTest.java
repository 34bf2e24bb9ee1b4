package me.ubac.ubanticheat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server, which loads the plugin from plugin.yml, with Mod (online before the
 * plugin is enabled) receiving alerts and Steve at 0 64 0 looking along +z.
 */
abstract class StandInTest {

    @TempDir
    Path folder;
    StandInServer server;
    UBAntiCheat plugin;

    /** Pairs of strings each replace text in the default config.yml before the server starts. */
    void start(String... edits) throws Exception {
        if (edits.length > 0) {
            String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
            for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
            Files.createDirectories(folder.resolve("plugins/UBAntiCheat"));
            Files.writeString(folder.resolve("plugins/UBAntiCheat/config.yml"), config);
        }
        server = new StandInServer(folder.toFile(), false);
        server.join("Mod", 100, 64, 100);
        server.start();
        plugin = (UBAntiCheat) server.getPlugin();
        server.perm("Mod", "ubac.admin");
        server.perm("Mod", "ubac.alerts");
        run("Mod", "ubac alerts");
        server.join("Steve", 0, 64, 0);
    }

    /** What the command, run by that player (or by the console for null), made the server print. */
    List<String> run(String player, String command) {
        int before = server.getOutput().size();
        server.dispatchCommand(player == null ? server.getConsoleSender() : server.player(player), command);
        return List.copyOf(server.getOutput().subList(before, server.getOutput().size()));
    }

    /** Alerts that Mod received for this check. */
    long alerts(String check) {
        return server.getOutput().stream().filter(l -> l.startsWith("[to Mod]") && l.endsWith("§c" + check)).count();
    }

    String debug(String player) {
        return String.join("\n", run(null, "ubac debug " + player));
    }

    /** Steve walks along +z on the ground, 0.6 a move: from the sixth move on, each flags speed. */
    void speed(int moves) {
        double z = server.player("Steve").getLocation().getZ();
        for (int i = 1; i <= moves; i++) server.move("Steve", 0, 64, z + 0.6 * i, 0, 0, true);
    }
}
