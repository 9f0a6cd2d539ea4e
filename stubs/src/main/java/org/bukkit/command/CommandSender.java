/* Stand-in for the Bukkit API, written from this project's callers: whoever types a command. */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String node);
}
