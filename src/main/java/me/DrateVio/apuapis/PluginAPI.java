package me.DrateVio.apuapis;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

/**
 * Loads, enables, unloads and reloads plugins while the server runs, through its plugin manager.
 */
public class PluginAPI {

	public static Plugin getPlugin(String name) {
		return Bukkit.getPluginManager().getPlugin(name);
	}

	/**
	 * Returns the jar's plugin.yml, or null when it has none or can't be read.
	 */
	public static PluginDescriptionFile getDescription(File jar) {
		try (JarFile file = new JarFile(jar)) {
			JarEntry entry = file.getJarEntry("plugin.yml");
			// A jar without plugin.yml gives null here; a plugin.yml that cannot be parsed throws
			// and also ends as null below.
			return entry == null ? null : new PluginDescriptionFile(file.getInputStream(entry));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads the jar and calls its onLoad; the caller enables it. Returns null when it can't be loaded.
	 */
	public static Plugin loadPlugin(File jar) {
		try {
			// Any exception while loading or in onLoad becomes a null return, so callers only
			// check for null.
			Plugin plugin = Bukkit.getPluginManager().loadPlugin(jar);
			plugin.onLoad();
			return plugin;
		} catch (Exception e) {
			return null;
		}
	}

	public static void enablePlugin(Plugin plugin) {
		Bukkit.getPluginManager().enablePlugin(plugin);
	}

	/**
	 * Disables the plugin, removes it from the plugin manager and closes its class loader. With
	 * dependencies, the loaded plugins that depend on it are unloaded first.
	 */
	public static void unloadPlugin(Plugin plugin, boolean dependencies) {
		if (plugin == null) {
			return;
		}
		PluginManager manager = Bukkit.getPluginManager();
		if (dependencies) {
			// Dependents are unloaded first, recursively, so none stays registered after its
			// dependency is gone. Only depend entries count.
			for (Plugin other : manager.getPlugins()) {
				if (other.getDescription().getDepend().contains(plugin.getName())) {
					unloadPlugin(other, true);
				}
			}
		}
		// Disabling comes before the class loader closes, so onDisable can still load the plugin's
		// classes.
		manager.disablePlugin(plugin);
		try {
			((List<?>) field(manager, "plugins")).remove(plugin);
			((Map<?, ?>) field(manager, "lookupNames")).remove(plugin.getName());
			((URLClassLoader) plugin.getClass().getClassLoader()).close();
		} catch (ReflectiveOperationException | IOException e) {
			throw new IllegalStateException("Could not unload " + plugin.getName(), e);
		}
	}

	/**
	 * Looks only on the manager's runtime class, not its superclasses.
	 */
	private static Object field(PluginManager manager, String name) throws ReflectiveOperationException {
		Field field = manager.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(manager);
	}

	/**
	 * Unloads the plugin, without its dependents, and loads and enables its jar again. Returns the
	 * plugin loaded again, or null when its jar can't be loaded.
	 */
	public static Plugin reloadPlugin(Plugin plugin) {
		// The code source path is URL-encoded, so a space reads as %20 until it is decoded. The
		// path is read before the plugin is unloaded.
		String jar = URLDecoder.decode(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), StandardCharsets.UTF_8);
		unloadPlugin(plugin, false);
		// Loading from the same path picks up whatever version the jar now holds.
		Plugin loaded = loadPlugin(new File(jar));
		if (loaded != null) {
			enablePlugin(loaded);
		}
		return loaded;
	}
}
