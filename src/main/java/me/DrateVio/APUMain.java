/*
 * Watches the server's plugins folder for jar files that are added or modified, and loads, enables
 * or reloads them at runtime through PluginAPI. It also serves an apu/plugman command for manual
 * load, unload, reload and inspection. On enable it makes sure config.yml exists, schedules an
 * asynchronous scan (loadData) that records which jar each plugin came from and each jar's
 * last-modified time, and starts a repeating synchronous timer that runs checkPlugins.
 * checkPlugins compares current modification times against those recorded and acts on any
 * difference. The two maps are the state shared between the scan, the timer and clearData.
 */
package me.DrateVio;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipException;

import me.DrateVio.apuapis.ColorAPI;
import me.DrateVio.apuapis.PluginAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class APUMain extends JavaPlugin {

	/**
	 * Assigned at the start of onEnable, so it is null until the plugin has been enabled.
	 */
	public static APUMain instance;

	/**
	 * Keys are bare jar file names such as "Foo.jar"; values are File.lastModified millis.
	 * checkPlugins treats any jar absent from this map as new.
	 */
	private final Map<String, Long> lastModifiedTimes = new HashMap<>();
	/**
	 * Maps a decoded jar file name to the name of the plugin loaded from it. A changed jar can
	 * only be reloaded if it has an entry here.
	 */
	private final HashMap<String, String> fileToPluginName = new HashMap<>();

	/**
	 * A relative path, so it resolves against the server's working directory, not this plugin's
	 * data folder.
	 */
	String pluginsFolder = "plugins";

	@Override
	public void onEnable() {
		instance = this;

		long start = System.currentTimeMillis();
		loadConfig();
		// The first scan runs off the main thread 40 ticks after enable, which is 2 seconds at 20
		// ticks per second.
		new BukkitRunnable() {

			@Override
			public void run() {
				loadData();
			}

		}.runTaskLaterAsynchronously(this, 40L);

		// The extra 2 seconds let the initial data scan (40 ticks) finish first.
		new BukkitRunnable() {

			@Override
			public void run() {
				// runTaskTimer runs this on the main thread. With Booting-Delay 5 and Timer 3, the
				// first check runs after (2+5)*20 = 140 ticks and then every 60 ticks.
				checkPlugins();
			}

		}.runTaskTimer(this, (2 + getConfig().getInt("settings.Task.Booting-Delay")) * 20L, getConfig().getInt("settings.Task.Timer") * 20L);
		// The time measured covers only the config step and scheduling, not the scans, which run
		// later.
		log(Level.INFO, "Plugin has successfully loaded. (Took " + (System.currentTimeMillis() - start) + "ms)");
	}

	public static APUMain getInstance() {
		return instance;
	}

	public void log(Level l, String s) {
		getLogger().log(l, s);
	}

	/**
	 * Copies the bundled config.yml into the data folder when it is missing, creating the folder
	 * first. A read or YAML error is printed and does not stop enabling.
	 */
	public void loadConfig() {
		String c = "config.yml";
		File file = new File(getDataFolder(), c);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			saveResource(c, false);
		}
		FileConfiguration cfg = new YamlConfiguration();
		try {
			cfg.load(file);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills both maps from scratch. It runs once asynchronously at startup and again synchronously
	 * from checkPlugins after a new jar is loaded.
	 */
	public void loadData() {
		Plugin[] plugins = Bukkit.getServer().getPluginManager().getPlugins();
		if (plugins.length <= 0) {
			return;
		}
		// Matched against plugin names with List.contains, so the match is exact and
		// case-sensitive.
		List<String> ignore = getConfig().getStringList("settings.Plugins-To-Ignore");
		for (int i = 0; i < plugins.length; i++) {
			Plugin plugin = plugins[i];
			if (ignore.contains(plugin.getName())) {
				continue;
			}
			// The code source URL looks like file:/srv/plugins/My%20Plugin.jar. Its last "/"
			// segment, "My%20Plugin.jar", decodes to "My Plugin.jar", the same form File.getName
			// returns in checkPlugins.
			String location = plugin.getClass().getProtectionDomain().getCodeSource().getLocation() + "";
			String[] temp = location.split("/");
			location = temp[temp.length - 1];
			// The jar location is URL-encoded (e.g. %20 for spaces), so decode it.
			try {
				location = URLDecoder.decode(location, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				log(Level.WARNING, "Your servers java version doesn't support UTF-8. Please update it if you wish to use this plugin.");
				return;
			}

			// If two plugins resolve to the same file name, the later one overwrites the earlier
			// one.
			fileToPluginName.put(location, plugin.getName());
		}

		File folder = new File(pluginsFolder);
		File[] listOfFiles = folder.listFiles();

		if (listOfFiles.length <= 0) {
			return;
		}

		for (int i = 0; i < listOfFiles.length; i++) {
			// Only regular files whose name ends in ".jar" (case-sensitive) are timed. Ignored and
			// unloaded jars are included.
			if (listOfFiles[i].isFile()) {
				if (listOfFiles[i].getName().endsWith(".jar")) {
					lastModifiedTimes.put(listOfFiles[i].getName(), listOfFiles[i].lastModified());
				}
			}
		}
	}

	/**
	 * Empties both maps. It is only meaningful when followed by loadData, which refills them.
	 */
	public void clearData() {
		fileToPluginName.clear();
		lastModifiedTimes.clear();
	}

	/**
	 * For each jar in the folder, it either reloads a known jar whose file is newer than recorded,
	 * or loads a jar with no recorded time. After a load it rebuilds the maps while keeping the
	 * other jars' recorded times.
	 */
	public void checkPlugins() {
		File folder = new File(pluginsFolder);
		File[] listOfFiles = folder.listFiles();
		int length = listOfFiles.length;
		if (length <= 0) {
			return;
		}
		String perm = "AutoPluginUpdater.Alerts";
		List<String> ignore = getConfig().getStringList("settings.Plugins-To-Ignore");
		for (int i = 0; i < length; i++) {
			long start = System.currentTimeMillis();
			String fileName = listOfFiles[i].getName();
			// The ignore entry is compared against the file name with every ".jar" removed, so
			// "Foo" skips Foo.jar. loadData compares the same list against plugin names instead.
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".jar") && !ignore.contains(fileName.replace(".jar", ""))) {
				if (lastModifiedTimes.containsKey(fileName)) {
					long time = lastModifiedTimes.get(fileName);
					// Acts only when the file is strictly newer. For example, a recorded 1000
					// against a current 1500 triggers a reload, while an equal or older time does
					// nothing.
					if (time < listOfFiles[i].lastModified()) {
						String pluginName = fileToPluginName.get(fileName);
						// A jar that has a recorded time but no plugin name is skipped, and its
						// recorded time is left unchanged.
						if (pluginName != null) {
							Plugin pl = PluginAPI.getPlugin(pluginName);
							// The dependency flag comes from config. A ClassCastException during
							// unload is ignored, so loading the new jar is still attempted.
							try {
								PluginAPI.unloadPlugin(pl, getConfig().getBoolean("settings.Always-Reload-A-Plugins-Dependencies"));
							} catch (ClassCastException ex) {
							}
							// pl is still the old instance here. Loading is only tried when the
							// old plugin was found, and pl is then replaced by the new instance or
							// null.
							if (pl != null) {
								pl = PluginAPI.loadPlugin(listOfFiles[i]);
							}
							if (pl != null) {
								PluginAPI.enablePlugin(pl);
								// The plugin is looked up again by its recorded name, so the
								// reload applies to whatever the plugin manager now holds under
								// that name.
								PluginAPI.reloadPlugin(PluginAPI.getPlugin(pluginName));
							}
							log(pl != null ? Level.INFO : Level.WARNING, pluginName + (pl != null ? " has been automatically reloaded!" : " could not be reloaded!") + " (Took " + (System.currentTimeMillis() - start) + "ms)");

							if (pl != null && getConfig().getBoolean("settings.Send-Players-Alerts")) {
								for (Player p : Bukkit.getOnlinePlayers()) {
									if (p.hasPermission(perm)) {
										p.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Automatically-Updated").replace("%plugin%", pluginName)));
									}
								}
							}

							// The new time is stored even when the reload failed, so a failed jar
							// is only tried again after the file changes once more.
							lastModifiedTimes.put(fileName, listOfFiles[i].lastModified());
						}
					}
				} else {
					// Messages use the file name without ".jar", which can differ from the
					// plugin's declared name.
					String pluginName = fileName.replace(".jar", "");
					Plugin pl = null;
					try {
						pl = PluginAPI.loadPlugin(listOfFiles[i]);
						if (pl != null) {
							PluginAPI.enablePlugin(pl);
						}
					} catch (Exception e) {
						// Every exception from loading or enabling lands here and none is acted
						// on. pl stays null if loadPlugin threw, but stays set if only
						// enablePlugin threw.
						if (e instanceof NullPointerException || e instanceof ZipException) {
							// Ignore -- was caused by loading
						}
					}
					// Rebuilding Data
					Map<String, Long> times = new HashMap<>(lastModifiedTimes);
					// The copy must be taken before clearData empties the map. Recording this
					// jar's time means that on the next pass it is only compared for changes, even
					// if loading failed.
					times.put(fileName, listOfFiles[i].lastModified());
					clearData();
					// The rebuild maps the new jar so it is not treated as new again. The other jars
					// keep their times, so a jar later in this pass that is new or changed is still
					// loaded or reloaded.
					loadData();
					// loadData has just written fresh times for every jar. Those are replaced with
					// the snapshot, while the rebuilt fileToPluginName is kept.
					lastModifiedTimes.clear();
					lastModifiedTimes.putAll(times);
					log(pl != null ? Level.INFO : Level.WARNING, pluginName + (pl != null ? " has been automatically loaded!" : " could not be loaded!") + " (Took " + (System.currentTimeMillis() - start) + "ms)");
					if (pl != null && getConfig().getBoolean("settings.Send-Players-Alerts")) {
						for (Player p : Bukkit.getOnlinePlayers()) {
							if (p.hasPermission(perm)) {
								p.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Automatically-Loaded").replace("%plugin%", pluginName)));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false for labels other than apu or plugman, and for an unknown subcommand, so that the
	 * server shows the usage. Every subcommand first needs AutoPluginUpdater.Commands, and all but
	 * dev also need their own permission.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (label.equalsIgnoreCase("apu") || label.equalsIgnoreCase("plugman")) {
			if (!sender.hasPermission("AutoPluginUpdater.Commands")) {
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
				return true;
			}
			// With no arguments, it prints the help list built from the configured Command-Format
			// template.
			if (args.length == 0) {
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Header")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu load (plugin)").replace("%description%", "Load a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu unload (plugin)").replace("%description%", "Unload a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu reload (plugin)").replace("%description%", "Reload a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu usage (plugin)").replace("%description%", "View a plugin's commands.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu info (plugin)").replace("%description%", "Get info on a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu list").replace("%description%", "Get a list of the plugins.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu reloadconfig").replace("%description%", "Reload APU's config.yml.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apu dev").replace("%description%", "View the developer of APU.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Footer")));
				return true;
			}


			if (args[0].equalsIgnoreCase("reloadconfig")) {
				if (!sender.hasPermission("AutoPluginUpdater.ReloadConfig")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
					return true;
				}
				reloadConfig();
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Config-Reloaded")));
				return true;
			} else if (args[0].equalsIgnoreCase("load")) {
				if (!sender.hasPermission("AutoPluginUpdater.Load")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
					return true;
				}
				// Accepts exactly two arguments: the subcommand and one plugin name.
				if (args.length == 1 || args.length > 2) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Load")));
					return true;
				}
				if (args[1].equalsIgnoreCase("AutoPluginUpdater")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APU-There")));
					return true;
				}
				// ".jar" is appended when missing, so "Foo" and "Foo.jar" both resolve to
				// plugins/Foo.jar.
				File toLoad = new File(pluginsFolder + File.separator + args[1] + (args[1].endsWith(".jar") ? "" : ".jar"));
				if (!toLoad.exists()) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
					return true;
				}
				// The description is read from the jar, so the already-loaded check uses the
				// declared plugin name rather than the file name.
				PluginDescriptionFile desc = PluginAPI.getDescription(toLoad);
				if (desc == null) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Description").replace("%plugin%", args[1])));
					return true;
				}
				if (Bukkit.getPluginManager().getPlugin(desc.getName()) != null) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Already-Loaded").replace("%plugin%", args[1])));
					return true;
				}
				Plugin pl = PluginAPI.loadPlugin(toLoad);
				if (pl != null) {
					PluginAPI.enablePlugin(pl);
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Loaded").replace("%plugin%", args[1])));
					return true;
				}
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Failed-To-Load").replace("%plugin%", args[1])));
				return true;


			} else if (args[0].equalsIgnoreCase("unload")) {
				if (!sender.hasPermission("AutoPluginUpdater.Unload")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
					return true;
				}
				// When this setting is true, unload takes exactly one name and always includes
				// dependencies. When it is false, an optional third argument "-d" requests them.
				boolean alwaysWithDependencies = getConfig().getBoolean("settings.Always-Reload-A-Plugins-Dependencies");
				if (alwaysWithDependencies) {
					if (args.length == 1 || args.length > 2) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Unload")));
						return true;
					}
					if (args[1].equalsIgnoreCase("AutoPluginUpdater")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APU-There")));
						return true;
					}
					Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
					if (pl == null) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
						return true;
					}
					// The confirmation is sent before the unload runs.
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded").replace("%plugin%", args[1])));
					PluginAPI.unloadPlugin(pl, alwaysWithDependencies);
					return true;
				} else {
					if (args.length == 1 || args.length > 3) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Unload-With-Dependencies")));
						return true;
					}

					if (args[1].equalsIgnoreCase("AutoPluginUpdater")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APU-There")));
						return true;
					}
					Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
					if (pl == null) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
						return true;
					}
					// dep is empty when only a name is given. "-d" is matched case-insensitively,
					// and any other third word falls through to a plain unload.
					String dep = args.length > 2 ? args[2] : "";
					if (dep.equalsIgnoreCase("-d")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded-With-Dependencies").replace("%plugin%", args[1])));
						PluginAPI.unloadPlugin(pl, true);
						return true;
					} else {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded").replace("%plugin%", args[1])));
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded-Note").replace("%plugin%", args[1])));
						// alwaysWithDependencies is false in this branch, so dependencies are not
						// unloaded.
						PluginAPI.unloadPlugin(pl, alwaysWithDependencies);
						return true;
					}
				}


			} else if (args[0].equalsIgnoreCase("reload")) {
				if (!sender.hasPermission("AutoPluginUpdater.Reload")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
					return true;
				}
				if (args.length == 1 || args.length > 2) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Reload")));
					return true;
				}
				if (args[1].equalsIgnoreCase("AutoPluginUpdater")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APU-There")));
					return true;
				}

				Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
				if (pl == null) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
					return true;
				}
				// Only enabled plugins can be reloaded; a loaded but disabled plugin is refused.
				if (!pl.isEnabled()) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Already-Unloaded").replace("%plugin%", args[1])));
					return true;
				}
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Is-Reloading").replace("%plugin%", args[1])));
				// A null result from reloadPlugin is reported as a load failure.
				if (PluginAPI.reloadPlugin(pl) == null) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Failed-To-Load").replace("%plugin%", args[1])));
					return true;
				}
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Has-Reloaded").replace("%plugin%", args[1])));
				return true;


			} else if (args[0].equalsIgnoreCase("usage")) {
				if (!sender.hasPermission("AutoPluginUpdater.Usage")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
					return true;
				}
				if (args.length == 1 || args.length > 2) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Usage")));
					return true;
				}
				if (args[1].equalsIgnoreCase("AutoPluginUpdater")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APU-There")));
					return true;
				}

				Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
				if (pl == null) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
					return true;
				}
				List<String> parsedCommands = new ArrayList<>();
				// The keys are the command names from the plugin description. Each one is prefixed
				// with "/", so a "spawn" key becomes "/spawn".
				Map<?, ?> commands = pl.getDescription().getCommands();
				if (commands != null) {
					for (Map.Entry<?, ?> thisEntry : commands.entrySet()) {
						if (thisEntry != null) {
							parsedCommands.add("/" + thisEntry.getKey());
						}
					}
				}
				if (parsedCommands.isEmpty()) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Commands-Registered").replace("%plugin%", args[1])));
					return true;
				}
				// The separator carries color codes, so ["/a", "/b"] becomes "/a&f, &a/b" before
				// ColorAPI.color turns the codes into colors.
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Commands").replace("%plugin%", args[1]).replace("%commands%", Joiner.on("&f, &a").join(parsedCommands))));
				return true;


			} else if (args[0].equalsIgnoreCase("info")) {
				if (!sender.hasPermission("AutoPluginUpdater.Info")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
					return true;
				}
				if (args.length == 1 || args.length > 2) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Info")));
					return true;
				}
				// Unlike the other subcommands, info does not refuse this plugin's own name.
				Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
				if (pl == null) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
					return true;
				}
				List<String> authors = pl.getDescription().getAuthors();
				for (String s : getConfig().getStringList("messages.Plugins-Info")) {
					// Each configured line is sent with its placeholders filled in. %plugin% is
					// the name as typed, and %authors% joins the description's author list.
					sender.sendMessage(ColorAPI.color(s.replace("%plugin%", args[1]).replace("%version%", pl.getDescription().getVersion()).replace("%authors%", Joiner.on("&f, &a").join(authors)).replace("%status%", pl.isEnabled() ? "&aEnabled" : "&cDisabled")));
				}
				return true;

			} else if (args[0].equalsIgnoreCase("list")) {
				if (!sender.hasPermission("AutoPluginUpdater.List")) {
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
					return true;
				}
				Plugin[] pl = Bukkit.getPluginManager().getPlugins();
				List<String> enabledList = new ArrayList<>();
				List<String> disabledList = new ArrayList<>();

				ArrayList<Plugin> plugins = new ArrayList<>(Arrays.asList(pl));
				ArrayList<String> s = new ArrayList<>();
				for (Plugin plu : plugins) {
					s.add(plu.getName());
				}
				// Sorting the names and then looking each plugin up by name gives a case-sensitive
				// alphabetical order, with uppercase names before lowercase ones.
				Collections.sort(s);

				plugins = new ArrayList<>();
				for (String a : s) {
					plugins.add(Bukkit.getPluginManager().getPlugin(a));
				}
				for (Plugin plug : plugins) {
					String l = plug.getName();
					if (plug.isEnabled()) {
						enabledList.add(l);
					} else {
						disabledList.add(l);
					}
				}
				for (String d : getConfig().getStringList("messages.Plugin-List")) {
					// An empty group is shown as "&cNone" instead of an empty join.
					sender.sendMessage(ColorAPI.color(d.replace("%enabled%", enabledList.isEmpty() ? "&cNone" : Joiner.on("&f, &a").join(enabledList)).replace("%disabled%", disabledList.isEmpty() ? "&cNone" : Joiner.on("&f, &c").join(disabledList))));
				}
				return true;


			} else if (args[0].equalsIgnoreCase("dev")) {
				// dev checks no permission beyond AutoPluginUpdater.Commands. The blank lines
				// frame the banner.
				sender.sendMessage("");
				sender.sendMessage(ColorAPI.color("                   &c&l»&f&l»           &bAPU           &f&l«&c&l«"));
				sender.sendMessage(ColorAPI.color("                  &fThis plugin was developed"));
				sender.sendMessage(ColorAPI.color("                             &fby &aExampleDev&f."));
				sender.sendMessage(ColorAPI.color("                   &c&l»&f&l»           &bAPU           &f&l«&c&l«"));
				sender.sendMessage("");
				return true;
			}
		}
		return false;
	}
}
