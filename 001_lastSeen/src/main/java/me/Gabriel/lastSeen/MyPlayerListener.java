package me.Gabriel.lastSeen;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Stores each player's quit time in the plugin config, keyed by name, and uses it to build the
 * join message.
 */
public class MyPlayerListener implements Listener {
	// We will create a public instance of our main class called plugin.
	public LastSeen plugin;

	// Working values for the player join event.
	long timeNow;
	/**
	 * These fields are reused across joins and overwritten on each one.
	 */
	long timeLast;
	long days;
	long hours;
	long minutes;
	long seconds;
	String ds, hs, ms, ss; // Singular or plural unit words.

	// This is how the listener "talks" to the main class.
	public MyPlayerListener(LastSeen plugin) {
		this.plugin = plugin;
	}

	// This part we will create an event handler that will listen for
	// a player to join our server.
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Three cases: returning with a stored time, returning without one, and first join.
		final Player player = event.getPlayer(); // Get the player that is
		// joining our server.
		if (player.hasPlayedBefore()
				&& plugin.getConfig().getString(player.getName()) == null) { // If
			// that
			// player
			// has
			// played
			// before
			// and
			// is
			// not
			// in
			// our
			// config.
			event.setJoinMessage(ChatColor.YELLOW + "Welcome, "
					+ ChatColor.AQUA + player.getDisplayName()
					+ ChatColor.YELLOW + ". " + player.getDisplayName()
					+ " has not played since the installation of lastSeen"
					+ " and no data is available.");
		} else if (player.hasPlayedBefore()
				&& plugin.getConfig().getString(player.getName()) != null) { // If
			// the
			// player
			// has
			// played
			// before
			// and
			// is
			// in
			// our
			// config.
			timeNow = System.currentTimeMillis(); // Get the time
			// on the
			// server
			// when a
			// player
			// has
			// logged
			// on.
			timeLast = timeNow -plugin.getConfig().getLong(player.getName());
			// For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
			days = timeLast / 86400000L; // 1 day is 86400000
			// milliseconds.
			timeLast %= 86400000L;
			hours = timeLast / 3600000L; // 1 hour is 3600000
			// milliseconds.
			timeLast %= 3600000L;
			minutes = timeLast / 60000L; // 1 minute is 60000
			// milliseconds.
			timeLast %= 60000L;
			seconds = timeLast / 1000L; // 1 second is 1000
			// milliseconds.
			if (days <= 1L) {
				// Both zero and one use the singular word.
				ds = "day";
			} else {
				ds = "days";
			}
			if (hours <= 1L) {
				hs = "hour";
			} else {
				hs = "hours";
			}
			if (minutes <= 1L) {
				ms = "minute";
			} else {
				ms = "minutes";
			}
			if (seconds <= 1L) {
				ss = "second";
			} else {
				ss = "seconds";
			}
			// The join message is set only if some online player has lastSeen.message. Every pass
			// writes the same text.
			for (final Player p : plugin.getServer().getOnlinePlayers()) {
				if (p.hasPermission("lastSeen.message")) {
					if (days > 0L) {
						event.setJoinMessage(ChatColor.YELLOW + "Welcome back, "
								+ ChatColor.AQUA + player.getDisplayName()
								+ ChatColor.YELLOW + ". Last seen " + days
								+ " " + ds + ", and " + hours + " " + hs
								+ " ago.");

					} else if (days == 0L && hours > 0L) {
						event.setJoinMessage(ChatColor.YELLOW + "Welcome back, "
								+ ChatColor.AQUA + player.getDisplayName()
								+ ChatColor.YELLOW + ". Last seen " + hours
								+ " " + hs + ", and " + minutes + " " + ms
								+ " ago.");

					} else {
						event.setJoinMessage(ChatColor.YELLOW + "Welcome back, "
								+ ChatColor.AQUA + player.getDisplayName()
								+ ChatColor.YELLOW + ". Last seen " + minutes
								+ " " + ms + ", and " + seconds + " " + ss
								+ " ago.");
					}
				}
			}

		} else {
			int unique = Bukkit.getOfflinePlayers().length;
			event.setJoinMessage(ChatColor.YELLOW + "Welcome, " + ChatColor.AQUA
					+ player.getDisplayName() + ChatColor.YELLOW
					+ " to our server!\nWe have had " + (unique) + " unique visitors.");
		}

	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		final Player player = event.getPlayer();
		event.setQuitMessage(ChatColor.YELLOW + "Player, " + ChatColor.AQUA
				+ player.getDisplayName() + ChatColor.YELLOW
				+ " has disconnected.");
		// Stores epoch milliseconds under the player's name, which the join handler and /lastSeen
		// read back.
		plugin.getConfig().set(player.getName(), System.currentTimeMillis());
		plugin.saveConfig();
		// This replaces the in-memory config with the file, so the save must come first or the new
		// timestamp is lost.
		plugin.reloadConfig();

	}

}
