/*
 * Bukkit plugin entry point that reports how long ago a player was last online. On enable it
 * registers the join/quit listener, merges the default config and, if the config allows, asks the
 * update checker whether a newer version exists. The quit handler stores each player's quit time
 * as epoch milliseconds under their name in the config, and onCommand reads that value back. On
 * disable the config is saved again so no set value is lost.
 */
package me.Gabriel.lastSeen;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class LastSeen extends JavaPlugin {

	public final static Logger logger = Logger.getLogger("Minecraft");

	public static LastSeen plugin;

	// Listener for player join and quit events.
	public final MyPlayerListener pl = new MyPlayerListener(this);

	// Update checker!

	public final UpdateChecker updateChecker =
			new UpdateChecker(this, "http://dev.bukkit.org/server-mods/player-lastseen/files.rss");


	@Override
	public void onDisable() {
		// Save anything that hasn't been saved.
		saveConfig();
		// Get Plugin's description.
		PluginDescriptionFile pdfFile = this.getDescription();
		// Placeholder {0} is filled with the plugin name by java.util.logging's message
		// formatting.
		logger.log(Level.INFO, "{0} Has been disabled.", pdfFile.getName());
	}

	@Override
	public void onEnable() {
		// Get plugin's description.
		final PluginDescriptionFile pdfFile = this.getDescription();
		// Log in the form "<name> Version: <version> Has been enabled! :D"
		logger.log(Level.INFO, "{0} Version: {1} Has been enabled! :D", new Object[]{pdfFile.getName(), pdfFile.getVersion()});
		// Register all events.
		final PluginManager pm = this.getServer().getPluginManager();
		// The listener writes the same config that onCommand reads, so both must share this plugin
		// instance.
		pm.registerEvents(pl, this);
		// Check for config files
		//get the config
		getConfig().options().copyDefaults(true);
		// Defaults are merged before the update flag is read, so a missing key falls back to the
		// bundled value.
		saveDefaultConfig();

		boolean allowUpdate = getConfig().getBoolean("updateCheckerEnable");

		if (allowUpdate) {
			logger.info("Checking LastSeen for updates...");
			// The version and link are only read after updateNeeded has run.
			if (updateChecker.updateNeeded()) {
				logger.log(Level.WARNING, "OH NO! Your LastSeen plugin is out of date! Please update to version {0}", updateChecker.getVersion());
				logger.log(Level.WARNING, "Get the update using this link: {0}", updateChecker.getLink());
			} else {
				logger.info("Thanks for using the latest version of LastSeen!");
			}
		} else {
			logger.warning("You have disabled the update checker. If you want to enable updates please see the config file.");
		}

	}

    /**
     * The permission check comes before any argument check, so an unprivileged sender never learns
     * usage details.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if(commandLabel.equalsIgnoreCase("lastSeen")) {
            if(sender.hasPermission("lastSeen.check")) {
                if(args.length <= 0) {
                    sender.sendMessage(ChatColor.RED + "Invalid number of arguments! /lastSeen <playername>");
                }
            	else if(args.length == 1 && this.getConfig().getString(args[0]) == null) {
                    sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", has not played since the installation of lastSeen and no data is available.");
                }
            	else if(args.length == 1) {
                    final long timeNow = System.currentTimeMillis();
                    // The stored value is epoch milliseconds from the quit handler.
                    long timeLast = timeNow - this.getConfig().getLong(args[0]);
                    // For example, 90,061,000 ms elapsed gives 1 day, a 3,661,000 remainder gives
                    // 1 hour, 61,000 gives 1 minute, and 1,000 gives 1 second.
                    final long days = timeLast / 86400000L;
                    timeLast %= 86400000L;
                    final long hours = timeLast / 3600000L;
                    timeLast %= 3600000L;
                    final long minutes = timeLast / 60000L;
                    timeLast %= 60000L;
                    final long seconds = timeLast / 1000L;

                    // Only the two largest nonzero units are shown; in the example above the
                    // minutes and seconds are dropped.
                    if (days > 0L) {
                        sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", was last seen " + days + " day(s), and " + hours + " hour(s) ago.");

                    } else if (days == 0L && hours > 0L) {
                        sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", was last seen " + hours + " hour(s), and " + minutes + " minute(s) ago.");

                    } else {
                        sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", was last seen " + minutes + " minute(s), and " + seconds + " second(s) ago.");

                    }
                }
            	else {
            		// Reached only with two or more arguments.
            		sender.sendMessage(ChatColor.RED + "Invalid number of arguments! /lastSeen <playername>");
				}
            }
            else {
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
			}
        }
		// Always true, so Bukkit never prints its own usage text, even for errors.
		return true;
	}


}
