// Stand-in for the Bukkit API, which no registry serves: loads plugin jars, each in a class
// loader of its own, and keeps them in the private fields a server's plugin manager has.
package org.bukkit.plugin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Plugin> plugins = new ArrayList<>();
	private final Map<String, Plugin> lookupNames = new HashMap<>();

	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}

	public Plugin getPlugin(String name) {
		return lookupNames.get(name);
	}

	public Plugin loadPlugin(File file) throws Exception {
		PluginDescriptionFile description;
		try (JarFile jar = new JarFile(file)) {
			JarEntry entry = jar.getJarEntry("plugin.yml");
			if (entry == null) {
				throw new IllegalArgumentException(file + " holds no plugin.yml");
			}
			description = new PluginDescriptionFile(jar.getInputStream(entry));
		}
		// Unlike Bukkit, whose loadPlugin throws UnknownDependencyException when a plugin listed
		// under depend is not loaded, this stub loads a jar whatever its depend list holds.
		if (lookupNames.containsKey(description.getName())) {
			throw new IllegalStateException(description.getName() + " is already loaded");
		}
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, PluginManager.class.getClassLoader());
		try {
			JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
			plugin.init(description, file);
			plugins.add(plugin);
			lookupNames.put(description.getName(), plugin);
			return plugin;
		} catch (Exception | LinkageError e) {
			loader.close();
			throw e;
		}
	}

	public void enablePlugin(Plugin plugin) {
		setEnabled((JavaPlugin) plugin, true);
	}

	public void disablePlugin(Plugin plugin) {
		setEnabled((JavaPlugin) plugin, false);
	}

	private void setEnabled(JavaPlugin plugin, boolean enabled) {
		if (plugin.isEnabled() != enabled) {
			try {
				plugin.setEnabled(enabled);
			} catch (Throwable e) {
				plugin.getLogger().log(Level.SEVERE, "Error while " + (enabled ? "enabling " : "disabling ") + plugin.getName(), e);
			}
		}
	}
}
