/*
 * Records when each player was last on the server and answers queries about it. Times are kept in
 * the plugin config as epoch milliseconds under the player's name, and message templates are kept
 * under "messages.". MyPlayerListener reads and writes the same config: it saves a time on each
 * quit and builds join and quit text from those templates. onDisable saves a time for each player
 * still online, and onEnable registers the listener, copies the default config and, if enabled,
 * runs the update check. The /lastSeen command handles a name lookup, the update-checker switch
 * and message editing, which each check their own permission.
 */
package me.Gabriel.lastSeen;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class LastSeen extends JavaPlugin
{
	public static final Logger logger = Logger.getLogger("Minecraft");
	/**
	 * Built with this plugin so it shares the same config, and registered as an event listener in
	 * onEnable.
	 */
	public final MyPlayerListener pl = new MyPlayerListener(this);
	public static LastSeen plugin;
	/**
	 * The checker is given a feed address; onEnable reads the result through updateNeeded,
	 * getVersion and getLink.
	 */
	public final UpdateChecker updateChecker = new UpdateChecker(this, "http://dev.bukkit.org/server-mods/player-lastseen/files.rss");

	@Override
	public void onDisable()
	{
		// Save the current time for every player still online
		for (Player p : this.getServer().getOnlinePlayers())
		{
			// Same key format that onPlayerQuit writes and that onCommand reads back with getLong.
			getConfig().set(p.getName(), System.currentTimeMillis());
			this.saveConfig();
			reloadConfig();
		}
		
		// This save still runs when nobody is online and the loop body never executes.
		this.saveConfig();
		
		PluginDescriptionFile pdfFile = this.getDescription();
		
		logger.log(Level.INFO, "{0} Has been disabled.", pdfFile.getName());
	}

	@Override
	public void onEnable()
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		logger.log(Level.INFO, "{0} Version: {1} Has been enabled! :D", new Object[]
				{
					pdfFile.getName(), pdfFile.getVersion()
				});
		PluginManager pm = this.getServer().getPluginManager();

		pm.registerEvents(pl, this);

		// Auto create default config
		this.getConfig().options().copyDefaults(true);
		this.saveDefaultConfig();

		// If the key is missing this reads as false, so the check is skipped and the warning is
		// logged.
		boolean allowUpdate = getConfig().getBoolean("updateCheckerEnable");

		if (allowUpdate)
		{
			// do update stuff
			logger.info("Checking LastSeen for updates...");

			if (updateChecker.updateNeeded())
			{
				logger.log(Level.WARNING, "OH NO! Your LastSeen plugin is out of date! Please update to version {0}", updateChecker.getVersion());
				logger.log(Level.WARNING, "Get the update using this link: {0}" , updateChecker.getLink());
			}
			else
			{
				logger.info("Thanks for using the latest version of LastSeen!");
			}
		}
		else
		{
			logger.warning("You have disabled the update checker. If you want to enable updates please see the config file.");
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		// The label is compared case-insensitively; any other label skips every branch and reaches
		// the final return true.
		if (commandLabel.equalsIgnoreCase("lastSeen"))
		{
			// Help is printed without a permission check.
			if (args.length <= 0)
			{
				sender.sendMessage("Player LastSeen Help");
				sender.sendMessage("Possible commands:");
				sender.sendMessage("/lastSeen updateChecker <enable/disable>");
				sender.sendMessage("/lastSeen <playername>");
				sender.sendMessage("/lastSeen setMessage <NODATAJOIN/NEWPLAYERJOIN/JOINDAYS/JOINHOURS/JOINMINUTES/PLAYERLEAVE> <MESSAGE>");
			}
			else if (args.length == 1)
			{
				if (sender.hasPermission("lastSeen.check"))
				{
					Player target = Bukkit.getPlayer(args[0]);

					// A name counts as known if that player is online now or has a saved time in
					// the config.
					if (target != null || getConfig().getString(args[0]) != null)
					{
						if (Bukkit.getOfflinePlayer(args[0]).isOnline())
						{
							sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", is " + ChatColor.GREEN + "Online" + ChatColor.GOLD + ".");
						}
						else
						{
							// Elapsed milliseconds are split into whole units, each step keeping
							// the remainder. For example, 90,061,000 ms gives 1 day (86,400,000),
							// then 1 hour from 3,661,000, then 1 minute from 61,000, then 1
							// second.
							long timeNow = System.currentTimeMillis();
							long timeLast = timeNow - getConfig().getLong(args[0]);
							long days = timeLast / (24 * 60 * 60 * 1000);
							timeLast %= (24 * 60 * 60 * 1000);
							long hours = timeLast / (60 * 60 * 1000);
							timeLast %= (60 * 60 * 1000);
							long minutes = timeLast / (60 * 1000);
							timeLast %= (60 * 1000);
							long seconds = timeLast / (1000);
							// Only the two largest units are shown: days and hours, then hours and
							// minutes, otherwise minutes and seconds.
							if (days > 0)
							{
								sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", was last seen " + days + " day(s), and " + hours + " hour(s) ago.");
							}
							else if (days == 0 && hours > 0)
							{
								sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", was last seen " + hours + " hour(s), and " + minutes + " minute(s) ago.");
							}
							else
							{
								sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", was last seen " + minutes + " minute(s), and " + seconds + " second(s) ago.");
							}
						}
					}
					else
					{
						sender.sendMessage(ChatColor.GOLD + "Player, " + ChatColor.AQUA + args[0] + ChatColor.GOLD + ", has never played on this server. \n If you believe this is an error then please check your spelling.");
					}
				}
				else
				{
					sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
				}
			}
			else if (args.length == 2 && args[0].equalsIgnoreCase("updateChecker"))
			{
				if (sender.hasPermission("lastSeen.updatecontrol"))
				{
					// args[1] is stored as the boolean it means: true for "enable", false for any
					// other word.
					getConfig().set("updateCheckerEnable", args[1].equalsIgnoreCase("enable"));
					// The config is saved and then reloaded, so later getConfig calls see what is
					// on disk.
					this.saveConfig();
					reloadConfig();
				}
				else
				{
					sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
				}
			}
			else if (args.length >= 3 && args[0].equalsIgnoreCase("setMessage"))
			{
				if (sender.hasPermission("lastSeen.editmessages"))
				{
					// Everything after the message type is joined into the new message
					StringBuilder sb = new StringBuilder();
					// argNumber counts args from 1, so argNumber > 2 skips the subcommand and the
					// message type. For "setMessage JOINDAYS Welcome back &player" the stored text
					// is "Welcome back &player".
					int argNumber = 0;
					// The six branches differ only in the accepted type. The key is args[1] in
					// upper case, so "joindays" is stored under messages.JOINDAYS.
					if(args[1].equalsIgnoreCase("NODATAJOIN"))
					{
						for (String m : args)
					{
						argNumber++;

						if (argNumber > 2)
						{
							sb.append(m + " ");
						}
					}
					getConfig().set("messages." + args[1].toUpperCase(), sb.toString().trim());
					this.saveConfig();
					reloadConfig();
					}
					else if(args[1].equalsIgnoreCase("NEWPLAYERJOIN"))
					{
						for (String m : args)
					{
						argNumber++;

						if (argNumber > 2)
						{
							sb.append(m + " ");
						}
					}
					getConfig().set("messages." + args[1].toUpperCase(), sb.toString().trim());
					this.saveConfig();
					reloadConfig();
					}
					else if(args[1].equalsIgnoreCase("JOINDAYS"))
					{
						for (String m : args)
					{
						argNumber++;

						if (argNumber > 2)
						{
							sb.append(m + " ");
						}
					}
					getConfig().set("messages." + args[1].toUpperCase(), sb.toString().trim());
					this.saveConfig();
					reloadConfig();
					}
					else if(args[1].equalsIgnoreCase("JOINHOURS"))
					{
						for (String m : args)
					{
						argNumber++;

						if (argNumber > 2)
						{
							sb.append(m + " ");
						}
					}
					getConfig().set("messages." + args[1].toUpperCase(), sb.toString().trim());
					this.saveConfig();
					reloadConfig();
					}
					else if(args[1].equalsIgnoreCase("JOINMINUTES"))
					{
						for (String m : args)
					{
						argNumber++;

						if (argNumber > 2)
						{
							sb.append(m + " ");
						}
					}
					getConfig().set("messages." + args[1].toUpperCase(), sb.toString().trim());
					this.saveConfig();
					reloadConfig();
					}
					else if(args[1].equalsIgnoreCase("PLAYERLEAVE"))
					{
						for (String m : args)
					{
						argNumber++;

						if (argNumber > 2)
						{
							sb.append(m + " ");
						}
					}
					getConfig().set("messages." + args[1].toUpperCase(), sb.toString().trim());
					this.saveConfig();
					reloadConfig();
					}
					else
					{
						sender.sendMessage(ChatColor.RED + "That is not a valid message type!");
					}
					
					
					sb = null;
					argNumber = 0;
				}
				else
				{
					sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
				}
			}
			else
			{
				// Returning false lets Bukkit show the command's usage text.
				return false;
			}



		}

		return true;
	}
}
