/*
 * Greets joining players with how long ago they last left, measured against a timestamp that the
 * quit handler writes to the plugin config under the player's name. On quit, it stores the current
 * time in milliseconds, then saves and reloads the config. On join, it reads that value back and
 * splits the elapsed time into days, hours, minutes and seconds. Players who never played, or who
 * have no stored entry, get a first-time welcome instead.
 */
package me.Gabriel.lastSeen;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MyPlayerListener implements Listener {
 
public LastSeen plugin;

    public MyPlayerListener(LastSeen plugin)   {
    this.plugin = plugin;
    }
    
    @EventHandler
   public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The key is tested with getString so that a missing entry gets the first-time welcome
        // rather than being timed from a default of zero.
        if (!player.hasPlayedBefore()||(plugin.getConfig().getString(player.getName())==null))
        {
            event.setJoinMessage(ChatColor.YELLOW + "Welcome, " + ChatColor.AQUA
                + player.getDisplayName() + ChatColor.YELLOW + " to our server!");
        }
        else {
            long timeNow = System.currentTimeMillis();
            long timeLast = timeNow - plugin.getConfig().getLong(player.getName());
        
            // Worked example: 90,061,000 ms gives 1 day, and the remaining 3,661,000 ms gives 1
            // hour, 1 minute and 1 second.
            long days = timeLast/86400000;
            timeLast = timeLast % 86400000;
            long hours = timeLast/3600000;
            timeLast = timeLast % 3600000;
            long minutes = timeLast/60000;
            timeLast = timeLast % 60000;
            long seconds = timeLast/1000;
            
            // The message is only set when an online player has lastSeen.message; otherwise the
            // server's default join message stays.
            for (Player p : plugin.getServer().getOnlinePlayers())
            
            if (p.hasPermission("lastSeen.message")){
                // Only the two largest units are shown, so with 1 day the minutes and seconds are
                // dropped.
                if (days>0)
                {
                event.setJoinMessage(ChatColor.YELLOW + "Welcome back, " + ChatColor.AQUA
                + player.getDisplayName() + ChatColor.YELLOW + ". Last seen "
                + days + " day(s), and " + hours + " hour(s) ago." );
                }
                else if (days==0 && hours>0){
                event.setJoinMessage(ChatColor.YELLOW + "Welcome back, " + ChatColor.AQUA
                + player.getDisplayName() + ChatColor.YELLOW + ". Last seen "
                + hours + " hour(s), and " + minutes + " minute(s) ago." );
                }
                else {
                event.setJoinMessage(ChatColor.YELLOW + "Welcome back, " + ChatColor.AQUA
                + player.getDisplayName() + ChatColor.YELLOW + ". Last seen "
                + minutes + " minute(s), and " + seconds + " second(s) ago." );
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        
        event.setQuitMessage(ChatColor.YELLOW + "Player, " + ChatColor.AQUA
                + player.getDisplayName() + ChatColor.YELLOW + " has disconnected.");
        // The key is the player name, which is the same key the join handler reads back.
        plugin.getConfig().set(player.getName(), System.currentTimeMillis());
        plugin.saveConfig();
        plugin.reloadConfig();
    }
}
