// Bukkit API stand-in (see README).
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private File configFile;
    private YamlConfiguration config;

    public void init(Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        configFile = new File(dataFolder, "config.yml");
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }

    public File getDataFolder() { return dataFolder; }

    public Server getServer() { return server; }

    public Command getCommand(String name) { return server.getPluginCommand(name); }

    public void saveDefaultConfig() {
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            // Never creates the data folder, unlike Bukkit's saveResource, which makes missing
            // folders before copying.
            if (!configFile.exists()) Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            getLogger().severe("Could not save config.yml: " + e);
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) config = YamlConfiguration.loadConfiguration(configFile);
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().severe("Could not save config.yml: " + e);
        }
    }
}
