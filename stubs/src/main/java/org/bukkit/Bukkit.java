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

	/** The online player of that name, ignoring case, else null. */
	public static Player getPlayer(String name) {
		Player player = server.players.get(name.toLowerCase());
		return player != null && player.online ? player : null;
	}

	/** The player known by that name, else a new one that the server has not recorded. */
	public static Player getOfflinePlayer(String name) {
		Player player = server.players.get(name.toLowerCase());
		return player != null ? player : new Player(server, name);
	}
}
