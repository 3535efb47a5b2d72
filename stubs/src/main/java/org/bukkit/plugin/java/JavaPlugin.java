package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for the Bukkit API's JavaPlugin: the plug-in's server, description, data folder,
 * config.yml and logger.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;
    private Logger logger;

    /** Called by the loading server before onEnable(), as a real server's plug-in loader does. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        // Lines carry the plug-in's name, as on a real server's console.
        logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord record) {
                System.out.println(record.getLevel() + " [" + getName() + "] " + record.getMessage());
            }
        };
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    /** Copies the config.yml inside the plug-in's jar to the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.severe("Could not save " + file + ": " + e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** A file that can't be read leaves the configuration empty, so every default applies. */
    public void reloadConfig() {
        // Unlike Bukkit, the jar's config.yml is not set as defaults, so a missing key gives only
        // the getter's own default.
        config = new FileConfiguration();
        File file = new File(dataFolder, "config.yml");
        try {
            config.load(file);
        } catch (IOException | YAMLException e) {
            logger.severe("Cannot load " + file + ": " + e);
        }
    }
}
