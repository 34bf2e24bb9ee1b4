/*
 * Tests the startup, /ubac, alerting, punishments, violation decay and reset, config lookup and
 * PlayerData tracking end to end. Most pipeline tests raise speed violations through the shared
 * speed helper. They then read server output by its prefixes: "[console]", "[to Name]",
 * "[dispatch]" and "[broadcast]". Several tests pass replacement pairs to start, which rewrite
 * config.yml before the server starts.
 */
package me.ubac.ubanticheat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.ubac.ubanticheat.config.ConfigManager;
import me.ubac.ubanticheat.data.PlayerData;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start, /ubac and the violation pipeline: alerts, punishments, decay and the guards.
 */
class PluginTest extends StandInTest {

    /**
     * Exact help lines, expected both for a bare /ubac and for an unknown subcommand.
     */
    private static final List<String> HELP = List.of("[console] §8[§cUBAC§8] §fCommands:",
            "[console] §7  /ubac reload §8- §7Reload configuration",
            "[console] §7  /ubac alerts §8- §7Toggle alert messages",
            "[console] §7  /ubac debug <player> §8- §7View player violation data");

    private List<String> punishments() {
        // Keeps dispatched commands and broadcasts together in the order they were printed.
        return server.getOutput().stream().filter(l -> l.startsWith("[dispatch]") || l.startsWith("[broadcast]")).toList();
    }

    @Test
    void startWritesConfigAndSetsUpPlayersAlreadyOnline() throws Exception {
        start();
        assertTrue(Files.exists(folder.resolve("plugins/UBAntiCheat/config.yml")));
        // Mod was online before the plugin was enabled, yet his moves are checked.
        for (int i = 1; i <= 6; i++) server.move("Mod", 100, 64, 100 + 0.6 * i, 0, 0, true);
        assertTrue(server.getOutput().contains("[to Mod] §8[§cUBAC§8] §fMod §7failed §cspeed"));
    }

    @Test
    void quitDropsChecksAndViolations() throws Exception {
        start();
        // Each joined player gets 18 checks.
        assertEquals(18, plugin.getCheckManager().getChecks(server.player("Steve").getUniqueId()).size());
        speed(6);
        server.quit("Steve");
        // After the quit, Steve's name no longer resolves for debug.
        assertEquals(List.of("[console] §c[UBAC] §7Player not found."), run(null, "ubac debug Steve"));
        // After a rejoin, debug shows no violations, so the quit dropped the levels from speed(6).
        server.join("Steve", 0, 64, 0);
        assertEquals("[console] §8[§cUBAC§8] §fDebug for §eSteve §7(Ping: 0ms)\n[console] §7  No violations recorded.",
                debug("Steve"));
    }

    @Test
    void ubacNeedsAdminAndAnswersHelp() throws Exception {
        start();
        // Steve lacks ubac.admin, so even debugging himself is refused.
        assertEquals(List.of("[to Steve] §c[UBAC] §7You do not have permission."), run("Steve", "ubac debug Steve"));
        assertEquals(HELP, run(null, "ubac"));
        assertEquals(HELP, run(null, "ubac nonsense"));
    }

    @Test
    void reloadShowsChangedFormatWithPlaceholders() throws Exception {
        start();
        Path config = folder.resolve("plugins/UBAntiCheat/config.yml");
        // Only the alert format is rewritten, to all four placeholders. The prefix printed before
        // it stays, and the alert shows VL 1.0 and ping 42.
        Files.writeString(config, Files.readString(config).replace("&f%player% &7failed &c%check%", "%player% %check% %vl% %ping%"));
        assertEquals(List.of("[console] §a[UBAC] §7Configuration reloaded."), run(null, "ubac reload"));
        server.set("Steve", "ping", "42");
        speed(6);
        assertTrue(server.getOutput().contains("[to Mod] §8[§cUBAC§8] Steve speed 1.0 42"));
    }

    @Test
    void alertsToggleOffAndOnlyForPlayers() throws Exception {
        start();
        // start already turned Mod's alerts on, so this toggle turns them off.
        assertEquals(List.of("[to Mod] §c[UBAC] §7Alerts disabled."), run("Mod", "ubac alerts"));
        speed(6);
        assertEquals(0, alerts("speed"));
        assertEquals(List.of("[console] §c[UBAC] §7Only players can toggle alerts."), run(null, "ubac alerts"));
    }

    @Test
    void debugShowsUsageUnknownAndEachLevelAndBuffer() throws Exception {
        start();
        assertEquals(List.of("[console] §c[UBAC] §7Usage: /ubac debug <player>"), run(null, "ubac debug"));
        assertEquals(List.of("[console] §c[UBAC] §7Player not found."), run(null, "ubac debug Nobody"));
        // Each move past the fifth fails 2.44, flags past 4.0 and halves the buffer to 2.44 again.
        speed(10);
        // Moves six to ten give five alerts and VL 5.00.
        assertEquals(5, alerts("speed"));
        assertEquals("[console] §8[§cUBAC§8] §fDebug for §eSteve §7(Ping: 0ms)\n"
                + "[console] §7  speed §8→ §cVL: §f5.00\n"
                + "[console] §7  Buffer[speed] §8= §f2.439", debug("Steve"));
    }

    @Test
    void alertsNeedPermissionAndOptInAndDebugLogsThem() throws Exception {
        start("debug: false", "debug: true");
        // Helper has ubac.admin and opts in, and Op has ubac.alerts but never opts in. Only Mod,
        // who has both, gets the alert.
        server.join("Helper", 50, 64, 50);
        server.perm("Helper", "ubac.admin");
        run("Helper", "ubac alerts");
        server.join("Op", -50, 64, -50);
        server.perm("Op", "ubac.alerts");
        speed(6);
        assertEquals(List.of("[to Mod] §8[§cUBAC§8] §fSteve §7failed §cspeed"),
                server.getOutput().stream().filter(l -> l.endsWith("§cspeed")).toList());
        assertTrue(server.getOutput().contains("[UBAntiCheat] [ALERT] Steve | speed | VL: 1.0 | Ping: 0"));
        // With debug: true, the flag is also logged with its buffer, ping and TPS.
        assertTrue(server.getOutput().contains("[UBAntiCheat] [UBAC-DEBUG] Steve failed speed | buffer=4.88 | ping=0ms | TPS=20.00"));
    }

    @Test
    void firstStageRunsItsCommandsAndBroadcasts() throws Exception {
        start();
        // Nine moves give four flags and no punishment. The tenth brings VL to 5, matching "first:
        // 5" in the default config, and runs the first stage.
        speed(9);
        assertEquals(List.of(), punishments());
        speed(1);
        assertEquals(List.of("[dispatch] tell Steve [UBAC] Warning: stop using speed",
                "[broadcast] §c[UBAC] Steve was punished for speed"), punishments());
    }

    @Test
    void stagesAreTestedTopDownAndRunOnce() throws Exception {
        // Every stage is at 1 and broadcasts are off. speed(8) reaches VL 3, yet only the highest
        // stage's kick runs, and only once.
        start("first: 5", "first: 1", "second: 10", "second: 1", "third: 15", "third: 1",
                "broadcast-punishments: true", "broadcast-punishments: false");
        speed(8);
        assertEquals(List.of("[dispatch] kick Steve [UBAC] Unfair advantage (speed)"), punishments());
    }

    @Test
    void levelsDecayEveryInterval() throws Exception {
        start();
        speed(7);
        // VL 2 from moves six and seven reads 1.95 after 39 ticks and 1.90 one tick later.
        server.tick(39);
        assertTrue(debug("Steve").contains("VL: §f1.95"));
        server.tick(1);
        assertTrue(debug("Steve").contains("VL: §f1.90"));
    }

    @Test
    void resetZeroesLevelAndClearsItsStage() throws Exception {
        // Reset after 0 seconds and a first stage at VL 1 are set. Twenty ticks later the VL is
        // gone. One more move then runs the first stage a second time, so the reset also cleared
        // the stage.
        start("reset-after-seconds: 180", "reset-after-seconds: 0", "first: 5", "first: 1");
        speed(6);
        server.tick(20);
        assertFalse(debug("Steve").contains("VL:"));
        speed(1);
        assertEquals(2, punishments().stream().filter(l -> l.startsWith("[dispatch] tell Steve")).count());
    }

    @Test
    void disabledCheckLowTpsAndBypassStopFlags() throws Exception {
        // With speed disabled, ten moves leave no speed buffer. At TPS 17, three one-block steps
        // leave no step buffer either.
        start("  speed:\n    enabled: true", "  speed:\n    enabled: false");
        speed(10);
        server.setTps(17);
        for (int y = 65; y <= 67; y++) server.move("Steve", 0, y, 6, 0, 0, true);
        assertFalse(debug("Steve").contains("Buffer["));
        server.setTps(20);
        // Under ubac.bypass the steps still build a step buffer, but no alert for step or speed is
        // sent.
        server.perm("Steve", "ubac.bypass");
        for (int y = 68; y <= 70; y++) server.move("Steve", 0, y, 6, 0, 0, true);
        assertTrue(debug("Steve").contains("Buffer[step]"));
        assertEquals(0, alerts("step") + alerts("speed"));
    }

    @Test
    void bufferThresholdAndDecayComeFromConfig() throws Exception {
        // Threshold 2.0 and decay 1.0 replace the defaults. Five moves give one alert, then a
        // 0.1-block move leaves the buffer at 0.219.
        start("    buffer-threshold: 4.0\n    buffer-decay: 0.05\n    tolerance", "    buffer-threshold: 2.0\n    buffer-decay: 1.0\n    tolerance");
        speed(5);
        assertEquals(1, alerts("speed"));
        server.move("Steve", 0, 64, 3.1, 0, 0, true);
        assertTrue(debug("Steve").contains("Buffer[speed] §8= §f0.219"));
    }

    @Test
    void packetsReachPlayerData() throws Exception {
        start();
        PlayerData data = plugin.getPlayerDataManager().get(server.player("Steve"));
        server.move("Steve", 1, 65, 2, 30, 10, true);
        server.packet("Steve", "USE_ENTITY");
        server.packet("Steve", "ARM_ANIMATION");
        server.packet("Steve", "WINDOW_CLICK", "0", "40");
        // The move's y, yaw and pitch are stored, and after these packets the CPS reads 1.
        assertEquals(List.of(65.0, 30f, 10f), List.of(data.getLastY(), data.getLastYaw(), data.getLastPitch()));
        assertEquals(1, data.getCPS());
        assertTrue(data.getLastAttackEntityTime() > 0 && data.isSwingingArms() && data.getLastTotemSwapTime() > 0);
    }

    @Test
    void cpsAndClickConsistency() throws Exception {
        start();
        PlayerData data = plugin.getPlayerDataManager().get(server.player("Steve"));
        long now = System.currentTimeMillis();
        // Nine clicks 180 ms apart, four of them within the last second: too few to judge.
        for (int i = 0; i < 9; i++) data.addClick(now - 1760 + i * 180);
        // Clicks fall at now-1760 up to now-320. Only -860, -680, -500 and -320 are within the
        // last second, giving 4.
        assertEquals(4, data.getCPS());
        assertEquals(1.0, data.getClickConsistency());
        // This click lands 180 ms after the previous one, keeping every interval at 180 ms and
        // making five clicks within the second. Consistency then reads 0.0.
        data.addClick(now - 140);
        assertEquals(0.0, data.getClickConsistency());
    }

    @Test
    void configLowerCasesNamesAndFallsBackToDefaults() throws Exception {
        // Reach's max-distance is set to 5.0, and a lookup under "Reach" still finds it rather
        // than the 3.1 fallback.
        start("max-distance: 3.1", "max-distance: 5.0");
        ConfigManager config = plugin.getConfigManager();
        assertEquals(5.0, config.getCheckDouble("Reach", "max-distance", 3.1));
        // With an empty checks section, lookups fall back to enabled, a buffer threshold of 4.0, a
        // first stage of 10 and no commands.
        Files.writeString(folder.resolve("plugins/UBAntiCheat/config.yml"), "checks: {}\n");
        plugin.reload();
        assertTrue(config.isCheckEnabled("reach"));
        assertEquals(4.0, config.getBufferThreshold("reach"));
        assertEquals(10, config.getPunishmentThreshold("first"));
        assertEquals(List.of(), config.getPunishmentCommands("first"));
    }
}
