package me.Gabriel.lastSeen;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class: registers the join/quit listener.
 */
public class LastSeen extends JavaPlugin {

	// Listener for player join and quit events.
	public final MyPlayerListener pl = new MyPlayerListener(this);

	@Override
	public void onEnable() {
		// Register all events.
		this.getServer().getPluginManager().registerEvents(pl, this);
	}
}
