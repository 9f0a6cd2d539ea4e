/* Stand-in for the Bukkit API, written from this project's callers: static access to the running server. */
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

	static Server server;

	private Bukkit() {
	}

	/** Every player the server has seen, online or not. */
	public static Player[] getOfflinePlayers() {
		return server.players.values().toArray(new Player[0]);
	}

	/** The player the server knows by that name, ignoring case, online or not, else null. */
	public static Player getPlayer(String name) {
		return server.players.get(name.toLowerCase());
	}

	/** The player known by that name, else a new one that the server has not recorded. */
	public static Player getOfflinePlayer(String name) {
		Player player = getPlayer(name);
		return player != null ? player : new Player(server, name);
	}
}
