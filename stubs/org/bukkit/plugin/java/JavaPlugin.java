// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
    private String name;
    private Server server;
    private File configFile;
    private FileConfiguration config;

    public void init(String name, Server server, File dataFolder) {
        this.name = name;
        this.server = server;
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {}
    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return Logger.getLogger(name); }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }

        configFile.getParentFile().mkdirs();

        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }

        return config;
    }

    public void saveConfig() { getConfig().save(configFile); }
    /**
     * Reads only the file; Bukkit also sets the jar's config.yml as defaults for missing keys.
     */
    public void reloadConfig() { config = new FileConfiguration(configFile); }
}
