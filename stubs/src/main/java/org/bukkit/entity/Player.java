/* Stand-in for the Bukkit API, written from this project's callers: a player the server has seen, online or not. */
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final Server server;
	private final String name;
	// Set by the server as the player joins and quits.
	public boolean online;
	public boolean playedBefore;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public boolean isOnline() {
		return online;
	}

	@Override
	public boolean hasPermission(String node) {
		return server.grants(this, node);
	}

	/** Shown by the server as a line to this player. */
	@Override
	public void sendMessage(String message) {
		server.show("[" + name + "] " + message);
	}
}
