// Stand-in for the Bukkit API, which no registry serves: the base class of a plugin, with its
// description, data folder, logger and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File file;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled;

	/**
	 * Called by the stand-in's PluginManager once it has created the plugin from its jar.
	 */
	public final void init(PluginDescriptionFile description, File file) {
		this.description = description;
		this.file = file;
		this.dataFolder = new File(file.getParentFile(), description.getName());
		this.logger = Logger.getLogger(description.getName());
	}

	@Override
	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	@Override
	public final String getName() {
		return description.getName();
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			onEnable();
		} else {
			onDisable();
		}
	}

	@Override
	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	public final Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Bukkit's reloadConfig also sets the jar's own config.yml as the defaults of the new
	 * configuration, so missing keys fall back to it; this stub reads only the file in the data
	 * folder, and a missing file leaves an empty configuration after a logged error.
	 */
	public void reloadConfig() {
		config = new YamlConfiguration();
		try {
			config.load(new File(dataFolder, "config.yml"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Cannot load config.yml", e);
		}
	}

	public void saveResource(String name, boolean replace) {
		File out = new File(dataFolder, name);
		try (JarFile jar = new JarFile(file)) {
			JarEntry entry = jar.getJarEntry(name);
			if (entry == null) {
				throw new IllegalArgumentException(name + " is not in " + file);
			}
			if (replace || !out.exists()) {
				out.getParentFile().mkdirs();
				Files.copy(jar.getInputStream(entry), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save " + name, e);
		}
	}
}
