// Stand-in for a Bukkit server, which no registry serves: it loads and enables the jars in
// ./plugins, hands each console line to the plugin that declares its command, and disables the
// plugins at the end of input. Commands and the disabling run on its main thread, with the
// plugins' sync tasks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {

	private final PluginManager pluginManager = new PluginManager();
	private final List<Player> onlinePlayers = new ArrayList<>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * A mutable list, unlike Bukkit's read-only view; tests add players to it.
	 */
	public List<Player> getOnlinePlayers() {
		return onlinePlayers;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		Bukkit.setServer(server);
		PluginManager manager = server.getPluginManager();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		// Loads in file-name order, unlike Bukkit, which orders plugins by their dependencies.
		Arrays.sort(jars);
		for (File jar : jars) {
			try {
				manager.loadPlugin(jar).onLoad();
			} catch (Exception e) {
				Logger.getLogger("Server").log(Level.SEVERE, "Could not load " + jar, e);
			}
		}
		for (Plugin plugin : manager.getPlugins()) {
			manager.enablePlugin(plugin);
		}
		CommandSender console = new CommandSender() {

			@Override
			public boolean hasPermission(String permission) {
				return true;
			}

			@Override
			public void sendMessage(String message) {
				System.out.println(message);
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" +");
			onMainThread(() -> {
				if (!words[0].isEmpty() && !dispatch(manager, console, words)) {
					console.sendMessage("Unknown command: " + words[0]);
				}
			});
		}
		onMainThread(() -> {
			List<Plugin> plugins = Arrays.asList(manager.getPlugins());
			Collections.reverse(plugins);
			for (Plugin plugin : plugins) {
				manager.disablePlugin(plugin);
			}
		});
	}

	private static void onMainThread(Runnable work) throws Exception {
		BukkitRunnable.MAIN_THREAD.submit(work).get();
	}

	/**
	 * Hands the words to the first enabled plugin that declares the first one as a command or an
	 * alias, and tells whether one did.
	 */
	private static boolean dispatch(PluginManager manager, CommandSender console, String[] words) {
		for (Plugin plugin : manager.getPlugins()) {
			for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
				Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
				boolean alias = aliases instanceof List ? ((List<?>) aliases).contains(words[0]) : words[0].equals(aliases);
				if (plugin.isEnabled() && (entry.getKey().equalsIgnoreCase(words[0]) || alias)) {
					if (!plugin.onCommand(console, new Command(entry.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
						console.sendMessage("/" + entry.getKey());
					}
					return true;
				}
			}
		}
		return false;
	}
}
