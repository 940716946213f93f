// Stand-in for the Bukkit API, which no registry serves: whoever sends a command.
package org.bukkit.command;

public interface CommandSender {

	boolean hasPermission(String permission);

	void sendMessage(String message);
}
