// Stand-in for the Paper API (see README): only what UBAntiCheat calls, same names and kinds.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * A plugin loaded from its plugin.yml: its data folder is plugins/&lt;name&gt; of the running
 * server, its config.yml lives there, and its logger prefixes every line with [&lt;name&gt;].
 */
public abstract class JavaPlugin implements Plugin {

    private final File dataFolder;
    private final Logger logger;
    private FileConfiguration config;

    protected JavaPlugin() {
        Map<?, ?> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = String.valueOf(description.get("name"));
        dataFolder = new File(Bukkit.getServer().getPluginsFolder(), name);
        logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                record.setMessage("[" + name + "] " + level + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(Bukkit.getServer().getLogger());
    }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Copies the jar's config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
