/*
 * Sets the join and quit messages from the templates under "messages." in the plugin config. On
 * quit it stores the current time under the player's name. On join it splits the time since that
 * stored value into days, hours, minutes and seconds. The event handlers write the player, the
 * counts and the unit words into fields that stringCleaner reads, so the fields must be set before
 * it is called.
 */
package me.Gabriel.lastSeen;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MyPlayerListener implements Listener
{
	long timeNow;
	long timeLast;
	long days;
	long hours;
	long minutes;
	long seconds;
	String ds;
	String hs;
	String ms;
	String ss;
	String message = null;
	String var;
	int unique;
	Player player;
	public LastSeen plugin;

	public MyPlayerListener(LastSeen plugin)
	{
		this.plugin = plugin;
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		player = event.getPlayer();

		// Number of players the server has on record, used for the &unique placeholder.
		unique = Bukkit.getOfflinePlayers().length;

		// This player has played before but has no saved time
		if (player.hasPlayedBefore() && plugin.getConfig().getString(player.getName()) == null)
		{
			message = stringCleaner(plugin.getConfig().getString("messages.NEWPLAYERJOIN"));
			event.setJoinMessage(message);
		}
		else if(player.hasPlayedBefore() && plugin.getConfig().getString(player.getName()) != null)
		{
			timeNow = System.currentTimeMillis();
			timeLast = timeNow - plugin.getConfig().getLong(player.getName());
			days = timeLast / (24 * 60 * 60 * 1000);
			timeLast %= (24 * 60 * 60 * 1000);
			hours = timeLast / (60 * 60 * 1000);
			timeLast %= (60 * 60 * 1000);
			minutes = timeLast / (60 * 1000);
			timeLast %= (60 * 1000);
			seconds = timeLast / (1000);
			
			// For non-negative counts only 1 takes the singular: 0 gives "days", 1 "day", 2
			// "days".
			if(days <= 1 && days != 0)
			{
				ds = "day";
			}
			else
			{
				ds = "days";
			}
			
			if(hours <= 1 && hours != 0)
			{
				hs = "hour";
			}
			else
			{
				hs = "hours";
			}
			
			if(minutes <= 1 && minutes != 0)
			{
				ms = "minute";
			}
			else
			{
				ms = "minutes";
			}
			
			if(seconds <= 1 && seconds != 0)
			{
				ss = "second";
			}
			else
			{
				ss = "seconds";
			}
			


			// The join message is replaced only if some online player has lastSeen.message, and
			// each such player sets the same text again.
			for (Player p : plugin.getServer().getOnlinePlayers())
			{
				if (p.hasPermission("lastSeen.message"))
				{
					if(days > 0)
					{
						message = stringCleaner(plugin.getConfig().getString("messages.JOINDAYS")); 
						event.setJoinMessage(message);
					}
					else if(days == 0 && hours > 0)
					{
						message = stringCleaner(plugin.getConfig().getString("messages.JOINHOURS"));
						event.setJoinMessage(message);
					}
					else
					{
						message = stringCleaner(plugin.getConfig().getString("messages.JOINMINUTES"));
						event.setJoinMessage(message);
					}
				}
			}
		}
		else
		{
			// Reached when the player has not played before.
			message = stringCleaner(plugin.getConfig().getString("messages.NODATAJOIN"));
			event.setJoinMessage(message);
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		player = event.getPlayer();

		message = stringCleaner(plugin.getConfig().getString("messages.PLAYERLEAVE"));
		event.setQuitMessage(message);

		// Update player time and save it
		plugin.getConfig().set(player.getName(), System.currentTimeMillis());
		plugin.saveConfig();
		plugin.reloadConfig();

	}

	public String stringCleaner(String s)
	{
		s = s.replaceAll("&player", this.player.getDisplayName());
		// Each placeholder is replaced before the colour-code translation, so "&n" becomes a line
		// break instead of being read as the underline code.
		s = s.replaceAll("&n", "\n");
		s = s.replaceAll("&timesecond", Long.toString(seconds) + " " + ss);
		s = s.replaceAll("&timeminute", Long.toString(minutes) + " " + ms);
		s = s.replaceAll("&timehour", Long.toString(hours) + " " + hs);
		s =	s.replaceAll("&timeday", Long.toString(days) + " " + ds);
		s = s.replaceAll("&unique", Integer.toString(unique));
		// The colours are translated after substitution, so & codes inside inserted values also
		// turn into colours.
		s = ChatColor.translateAlternateColorCodes('&', s);
		s = ChatColor.translateAlternateColorCodes('&', s.replaceAll("%VAR", var));

		return s;
	}
}
