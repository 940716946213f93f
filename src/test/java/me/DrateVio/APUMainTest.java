/*
 * Each test empties ./plugins, installs a new Server through Bukkit.setServer, builds
 * AutoPluginUpdater.jar from the test resources plugin.yml and config.yml, and loads and enables
 * it, so every test starts from the default config. Sample plugins are jars made by sample()
 * around one class compiled once in compileSample. Commands go through command(), which calls
 * onCommand directly and returns only that call's replies. Expected texts come from message(),
 * which reads the live config, so the tests follow its wording rather than fixed strings. After
 * each test all plugins are disabled, which makes their BukkitRunnable tasks end on their next
 * run.
 */
package me.DrateVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import me.DrateVio.apuapis.ColorAPI;
import me.DrateVio.apuapis.PluginAPI;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs each job of the plugin as the stand-in server joins it: AutoPluginUpdater is loaded from a
 * jar in ./plugins, beside sample plugins whose class comes from their own jar.
 */
class APUMainTest {

	static final File PLUGINS = new File("plugins");
	/**
	 * The data folder JavaPlugin.init derives from the jar: its parent folder plus the plugin
	 * name.
	 */
	static final Path CONFIG = Path.of("plugins", "AutoPluginUpdater", "config.yml");
	/**
	 * The same bytes go into every sample jar, but each jar gets its own URLClassLoader, so each
	 * plugin has a separate class.
	 */
	static byte[] sampleClass;

	Server server = new Server();
	PluginManager manager = server.getPluginManager();
	Sender console = new Sender(true);
	APUMain apu;

	/** A player that records what it is sent and on which thread, holding every permission or none. */
	static class Sender implements Player {

		final boolean permitted;
		/**
		 * A concurrent list, because timer tasks add messages from scheduler threads while the
		 * test thread reads and clears it.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();
		/**
		 * Volatile so the test thread sees the name written by the thread that sent the last
		 * message.
		 */
		volatile String thread;

		Sender(boolean permitted) {
			this.permitted = permitted;
		}

		@Override
		public boolean hasPermission(String permission) {
			return permitted;
		}

		@Override
		public void sendMessage(String message) {
			got.add(message);
			thread = Thread.currentThread().getName();
		}
	}

	@BeforeAll
	static void compileSample() throws IOException {
		// Compiled against the test class path so JavaPlugin resolves; package sample with -d
		// sample puts the class at sample/sample/Main.class.
		Path source = Files.writeString(Files.createDirectories(Path.of("sample")).resolve("Main.java"), "package sample; public class Main extends org.bukkit.plugin.java.JavaPlugin {}");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", "sample", source.toString());
		sampleClass = Files.readAllBytes(Path.of("sample", "sample", "Main.class"));
	}

	@BeforeEach
	void start() throws Exception {
		if (PLUGINS.exists()) {
			// Reverse order deletes files before their folders, so the last test's jars and
			// config.yml go too.
			try (Stream<Path> files = Files.walk(PLUGINS.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		PLUGINS.mkdirs();
		// Set before loading, since PluginAPI and the plugin reach the manager through Bukkit.
		Bukkit.setServer(server);
		jar("AutoPluginUpdater", Map.of("plugin.yml", resource("/plugin.yml"), "config.yml", resource("/config.yml")));
		// The jar holds no classes; its loader's parent has APUMain on the test class path, so the
		// loaded instance is of the test's own APUMain class and the cast holds.
		apu = (APUMain) manager.loadPlugin(new File(PLUGINS, "AutoPluginUpdater.jar"));
		manager.enablePlugin(apu);
	}

	@AfterEach
	void stop() {
		for (Plugin plugin : manager.getPlugins()) {
			manager.disablePlugin(plugin);
		}
	}

	byte[] resource(String name) throws IOException {
		return getClass().getResourceAsStream(name).readAllBytes();
	}

	static File jar(String name, Map<String, byte[]> entries) throws IOException {
		// An existing jar of that name is overwritten, which is how tests replace a plugin's jar;
		// Map.of() gives a jar without plugin.yml, which loading refuses.
		File file = new File(PLUGINS, name + ".jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.putNextEntry(new JarEntry(entry.getKey()));
				out.write(entry.getValue());
			}
		}
		return file;
	}

	static File sample(String name, String yml) throws IOException {
		// For example sample("User", "depend: [Lib]") writes "name: User\nmain:
		// sample.Main\ndepend: [Lib]".
		return jar(name, Map.of("plugin.yml", ("name: " + name + "\nmain: sample.Main\n" + yml).getBytes(), "sample/Main.class", sampleClass));
	}

	Plugin enabled(File jar) {
		Plugin plugin = PluginAPI.loadPlugin(jar);
		// Only for jars that load; a null from loadPlugin fails on the cast in enablePlugin.
		manager.enablePlugin(plugin);
		return plugin;
	}

	static void editConfig(String from, String to) throws IOException {
		// A plain text replace: when from is not in the file it stays as it was, so the defaults
		// must hold that exact text; callers then call reloadConfig.
		Files.writeString(CONFIG, Files.readString(CONFIG).replace(from, to));
	}

	List<String> command(Sender sender, String label, String... args) {
		// The command is always named apu; only the label varies, as with plugman.
		assertTrue(apu.onCommand(sender, new Command("apu"), label, args));
		List<String> got = new ArrayList<>(sender.got);
		sender.got.clear();
		return got;
	}

	List<String> apu(String... args) {
		return command(console, "apu", args);
	}

	String message(String key, String plugin) {
		// Messages without %plugin% are asked for with "" as the plugin.
		return ColorAPI.color(apu.getConfig().getString("messages." + key).replace("%plugin%", plugin));
	}

	static String plain(List<String> lines) {
		// Strips each § with its next character, so "§aPlugin: §fSample" becomes "Plugin: Sample".
		return String.join("|", lines).replaceAll("§.", "");
	}

	@Test
	void startWritesTheConfigAndTheTimerLoadsNewJars() throws Exception {
		assertTrue(Files.isRegularFile(CONFIG));
		// Disabled first so the shorter Booting-Delay and Timer are read when it is enabled again.
		manager.disablePlugin(apu);
		editConfig("Booting-Delay: 5", "Booting-Delay: 1");
		editConfig("Timer: 10", "Timer: 1");
		apu.reloadConfig();
		Sender alerted = new Sender(true);
		Sender other = new Sender(false);
		// Added before enabling so both players are online when the alert goes out.
		server.getOnlinePlayers().addAll(List.of(alerted, other));
		manager.enablePlugin(apu);
		Thread.sleep(2500);
		sample("Sample", "");
		// Polls for at most 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && alerted.got.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(List.of(message("Plugin-Automatically-Loaded", "Sample")), alerted.got);
		// The name of BukkitRunnable.MAIN_THREAD, so the alert is sent on the main thread.
		assertEquals("Server thread", alerted.thread);
		assertTrue(PluginAPI.getPlugin("Sample").isEnabled());
		assertEquals(List.of(), other.got);
	}

	@Test
	void checkPluginsReloadsAChangedJarAndLoadsNewOnesButNoIgnoredOrBrokenOne() throws Exception {
		File jar = sample("Sample", "version: 1");
		Plugin old = enabled(jar);
		enabled(sample("Doomed", ""));
		Sender alerted = new Sender(true);
		server.getOnlinePlayers().add(alerted);
		editConfig("- AutoPluginUpdater", "- AutoPluginUpdater\n    - Ignored");
		apu.reloadConfig();
		apu.loadData();
		// Ten seconds past the first Sample jar's time, set on Sample, the updater's own jar and
		// Doomed, which are changed; Ignored, Fresh, Second and Broken are new.
		long time = jar.lastModified() + 10000;
		sample("Sample", "version: 2").setLastModified(time);
		new File(PLUGINS, "AutoPluginUpdater.jar").setLastModified(time);
		jar("Doomed", Map.of()).setLastModified(time);
		sample("Ignored", "");
		sample("Fresh", "");
		sample("Second", "");
		jar("Broken", Map.of());
		apu.checkPlugins();
		Plugin now = PluginAPI.getPlugin("Sample");
		assertNotSame(old, now);
		assertEquals("2", now.getDescription().getVersion());
		assertTrue(now.isEnabled());
		assertFalse(old.isEnabled());
		// Its own touched jar is not reloaded: the instance stays the same.
		assertSame(apu, PluginAPI.getPlugin("AutoPluginUpdater"));
		assertNull(PluginAPI.getPlugin("Ignored"));
		assertTrue(PluginAPI.getPlugin("Fresh").isEnabled());
		assertTrue(PluginAPI.getPlugin("Second").isEnabled());
		// Compared as sets because the order of the alerts is not fixed.
		assertEquals(Set.of(message("Plugin-Automatically-Updated", "Sample"), message("Plugin-Automatically-Loaded", "Fresh"), message("Plugin-Automatically-Loaded", "Second")), Set.copyOf(alerted.got));
	}

	@Test
	void helpGoesToPermittedSendersUnderBothLabels() {
		List<String> help = apu();
		assertEquals(10, help.size());
		assertEquals(message("Header", ""), help.get(0));
		assertEquals(message("Footer", ""), help.get(9));
		assertEquals(help, command(console, "plugman"));
		assertEquals(List.of(message("No-Permission", "")), command(new Sender(false), "apu"));
		// Any label but apu or plugman returns false.
		assertFalse(apu.onCommand(console, new Command("apu"), "other", new String[0]));
	}

	@Test
	void loadEnablesAJarAndRefusesWhatItCannotLoad() throws IOException {
		sample("Sample", "");
		assertEquals(List.of(message("Plugin-Loaded", "Sample")), apu("load", "Sample"));
		assertTrue(PluginAPI.getPlugin("Sample").isEnabled());
		assertEquals(List.of(message("Usages.Load", "")), apu("load"));
		assertEquals(List.of(message("Cant-Put-APU-There", "")), apu("load", "AutoPluginUpdater"));
		assertEquals(List.of(message("Invalid-Plugin", "Nothing")), apu("load", "Nothing"));
		jar("Bare", Map.of("sample/Main.class", sampleClass));
		assertEquals(List.of(message("No-Description", "Bare")), apu("load", "Bare"));
		assertEquals(List.of(message("Already-Loaded", "Sample")), apu("load", "Sample"));
	}

	@Test
	void unloadTakesTheDependentsOnlyWithDashDOrTheSetting() throws IOException {
		enabled(sample("Lib", ""));
		enabled(sample("User", "depend: [Lib]"));
		// Without -d only Lib goes, and the note follows.
		assertEquals(List.of(message("Plugin-Unloaded", "Lib"), message("Plugin-Unloaded-Note", "Lib")), apu("unload", "Lib"));
		assertNull(PluginAPI.getPlugin("Lib"));
		assertTrue(PluginAPI.getPlugin("User").isEnabled());
		apu("load", "Lib");
		// With -d the dependent User is unloaded as well.
		assertEquals(List.of(message("Plugin-Unloaded-With-Dependencies", "Lib")), apu("unload", "Lib", "-d"));
		assertNull(PluginAPI.getPlugin("User"));
		apu("load", "Lib");
		apu("load", "User");
		// With Dependencies true a plain unload also takes User, and no note is sent.
		editConfig("Dependencies: false", "Dependencies: true");
		apu.reloadConfig();
		assertEquals(List.of(message("Plugin-Unloaded", "Lib")), apu("unload", "Lib"));
		assertNull(PluginAPI.getPlugin("Lib"));
		assertNull(PluginAPI.getPlugin("User"));
	}

	@Test
	void reloadRunsTheJarsCurrentVersionOrSaysItFailed() throws IOException {
		Plugin old = enabled(sample("Sample", "version: 1"));
		sample("Sample", "version: 2");
		assertEquals(List.of(message("Plugin-Is-Reloading", "Sample"), message("Plugin-Has-Reloaded", "Sample")), apu("reload", "Sample"));
		Plugin now = PluginAPI.getPlugin("Sample");
		assertNotSame(old, now);
		assertEquals("2", now.getDescription().getVersion());
		assertTrue(now.isEnabled());
		manager.disablePlugin(now);
		// A disabled plugin counts as unloaded, so nothing is reloaded.
		assertEquals(List.of(message("Already-Unloaded", "Sample")), apu("reload", "Sample"));
		manager.enablePlugin(now);
		// An empty jar, so the reload starts and then fails to load.
		jar("Sample", Map.of());
		assertEquals(List.of(message("Plugin-Is-Reloading", "Sample"), message("Failed-To-Load", "Sample")), apu("reload", "Sample"));
	}

	@Test
	void usageJoinsThePluginsCommands() throws IOException {
		PluginAPI.loadPlugin(sample("Sample", "commands: {hi: {}, bye: {}}"));
		PluginAPI.loadPlugin(sample("Quiet", ""));
		// Commands come in plugin.yml order, since SnakeYAML keeps map order.
		assertTrue(apu("usage", "Sample").get(0).contains("§a/hi§f, §a/bye"));
		assertEquals(List.of(message("No-Commands-Registered", "Quiet")), apu("usage", "Quiet"));
	}

	@Test
	void infoShowsVersionAuthorsAndStatus() throws IOException {
		enabled(sample("Sample", "version: 3\nauthors: [Ann, Bob]"));
		assertEquals("Plugin: Sample|Version: 3|Authors: Ann, Bob|Status: Enabled", plain(apu("info", "Sample")));
	}

	@Test
	void listSortsTheEnabledAndShowsTheDisabled() throws IOException {
		enabled(sample("Zed", ""));
		enabled(sample("Beta", ""));
		PluginAPI.loadPlugin(sample("Idle", ""));
		// Enabled plugins are sorted by name; Idle was loaded but never enabled.
		assertEquals("Enabled: AutoPluginUpdater, Beta, Zed|Disabled: Idle", plain(apu("list")));
	}

	@Test
	void reloadconfigUsesTheChangedMessages() throws IOException {
		editConfig("The config has been reloaded.", "Read again.");
		assertEquals("Read again.", plain(apu("reloadconfig")));
	}

	@Test
	void devShowsTheBanner() {
		assertTrue(plain(apu("dev")).contains("by ExampleDev"));
	}
}
