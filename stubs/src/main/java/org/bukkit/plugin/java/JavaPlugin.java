/* Stand-in for the Bukkit API, written from this project's callers: a plug-in's main class and its config.yml. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private Server server;
	private PluginDescriptionFile description;
	private URLClassLoader loader;
	private File configFile;
	private FileConfiguration config;

	/** Called by the server once it has made the plug-in: hands it its description and data folder. */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
		this.server = server;
		this.description = description;
		this.loader = loader;
		this.configFile = new File(dataFolder, "config.yml");
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Server getServer() {
		return server;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads config.yml again, over the defaults in the plug-in's bundled config.yml. */
	public void reloadConfig() {
		config = new FileConfiguration(configFile, loader.findResource("config.yml"));
	}

	public void saveConfig() {
		getConfig().save(configFile);
	}

	/** Copies the bundled config.yml, when there is one, only if no file exists. */
	public void saveDefaultConfig() {
		URL bundled = loader.findResource("config.yml");
		if (bundled == null || configFile.exists()) {
			return;
		}
		configFile.getParentFile().mkdirs();
		try (InputStream in = bundled.openStream()) {
			Files.copy(in, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
