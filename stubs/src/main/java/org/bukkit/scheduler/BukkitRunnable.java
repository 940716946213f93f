// Stand-in for the Bukkit API, which no registry serves: a task run later or on a timer, off the
// main thread or on it, a tick being 50 ms.
package org.bukkit.scheduler;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	private static final ScheduledExecutorService SCHEDULER = daemon("Scheduler");
	/**
	 * The server's main thread, on which commands and the plugins' sync tasks run one at a time.
	 */
	public static final ScheduledExecutorService MAIN_THREAD = daemon("Server thread");

	private static ScheduledExecutorService daemon(String name) {
		return Executors.newSingleThreadScheduledExecutor(task -> {
			Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	public void runTaskLaterAsynchronously(Plugin plugin, long delay) {
		// A disabled plugin may schedule here; Bukkit throws IllegalPluginAccessException instead.
		SCHEDULER.schedule(() -> runFor(plugin), delay * 50, TimeUnit.MILLISECONDS);
	}

	public void runTaskTimer(Plugin plugin, long delay, long period) {
		MAIN_THREAD.scheduleAtFixedRate(() -> runFor(plugin), delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	/**
	 * A disabled plugin's tasks end, as a server cancels them; one run's error is only logged.
	 */
	private void runFor(Plugin plugin) {
		if (!plugin.isEnabled()) {
			throw new CancellationException();
		}
		try {
			run();
		} catch (Throwable e) {
			Logger.getLogger(plugin.getName()).log(Level.WARNING, "Task of " + plugin.getName() + " failed", e);
		}
	}
}
