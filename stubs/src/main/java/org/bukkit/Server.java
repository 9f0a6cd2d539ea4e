/*
 * Stand-in for a Bukkit server, not the real one, written from this project's callers: it loads
 * plug-ins by their plugin.yml, lets players join, quit and type commands, and stops. Its main
 * method is a console that takes these as typed lines, in the current directory as the server's
 * folder.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	// Every player seen, by lower-case name; the names are kept in players.txt.
	final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final File folder;
	private final PrintStream out;
	// Types the console's commands, with every permission.
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			out.println(message);
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}
	};

	/** A server in the given folder; what it shows, the log included, goes to out. */
	public Server(File folder, PrintStream out) throws IOException {
		this.folder = folder;
		this.out = out;
		if (playersFile().exists()) {
			for (String name : Files.readAllLines(playersFile().toPath())) {
				Player player = new Player(this, name);
				player.playedBefore = true;
				players.put(name.toLowerCase(), player);
			}
		}
		Logger log = Logger.getLogger("");
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		Formatter formatter = new SimpleFormatter();
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println(record.getLevel() + ": " + formatter.formatMessage(record));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public List<Player> getOnlinePlayers() {
		return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
	}

	/** Loads a plug-in from its jar or classes folder by its plugin.yml, then enables it. */
	public JavaPlugin load(File path) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, Server.class.getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/** Carries out a console line: join NAME, quit NAME, op NAME, deop NAME, NAME /command ARGS... or /command ARGS... */
	public void run(String line) throws IOException {
		String[] words = line.trim().split("\\s+");
		if (words[0].startsWith("/")) {
			command(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
			return;
		}
		if (words.length > 1 && words[1].startsWith("/")) {
			command(Bukkit.getOfflinePlayer(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
			return;
		}
		switch (words.length == 2 ? words[0] : "") {
			case "join" -> join(words[1]);
			case "quit" -> quit(words[1]);
			case "op" -> ops.add(words[1].toLowerCase());
			case "deop" -> ops.remove(words[1].toLowerCase());
			default -> out.println("Unknown line: " + line);
		}
	}

	private void join(String name) throws IOException {
		Player player = Bukkit.getOfflinePlayer(name);
		if (players.putIfAbsent(name.toLowerCase(), player) == null) {
			Files.writeString(playersFile().toPath(), player.getName() + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		player.online = true;
		PlayerJoinEvent event = new PlayerJoinEvent(player, player.getName() + " joined the game");
		pluginManager.callEvent(event);
		out.println(event.getJoinMessage());
		player.playedBefore = true;
	}

	private void quit(String name) {
		Player player = Bukkit.getPlayer(name);
		if (player == null) {
			out.println(name + " is not online");
			return;
		}
		PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
		pluginManager.callEvent(event);
		out.println(event.getQuitMessage());
		player.online = false;
	}

	/** The plug-in that declares the command gets it; when it answers false, the sender is shown its usage. */
	private void command(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : plugins) {
			String usage = plugin.getDescription().getUsage(label);
			if (usage != null) {
				if (!plugin.onCommand(sender, new Command(), label, args)) {
					sender.sendMessage(usage);
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	/** An op has every permission; others have those that a plug-in declares with default true. */
	public boolean grants(Player player, String node) {
		return ops.contains(player.getName().toLowerCase()) || plugins.stream().anyMatch(plugin -> plugin.getDescription().grants(node));
	}

	public void show(String text) {
		out.println(text);
	}

	/** Disables each plug-in while its players are still online. */
	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	private File playersFile() {
		return new File(folder, "players.txt");
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		for (String path : args) {
			server.load(new File(path));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			try {
				server.run(line);
			} catch (RuntimeException | IOException e) {
				server.out.println(e);
			}
		}
		server.stop();
	}
}
