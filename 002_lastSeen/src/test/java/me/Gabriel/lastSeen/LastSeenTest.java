package me.Gabriel.lastSeen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs part 002 in the stand-in server as a server owner and players do. The update check reaches
 * a feed on loopback through the JVM's proxy settings.
 */
class LastSeenTest {

	static HttpServer feed;
	// The first item's title; 2.0 is plugin.yml's version.
	static volatile String newest = "2.0";

	@TempDir
	File folder;
	final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	Server server;
	JavaPlugin plugin;

	@BeforeAll
	static void serveFeed() throws Exception {
		feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/server-mods/player-lastseen/files.rss", exchange -> {
			byte[] rss = ("<rss><channel><item><title>" + newest + "</title><link>http://get/" + newest
					+ "</link></item></channel></rss>").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, rss.length);
			exchange.getResponseBody().write(rss);
			exchange.close();
		});
		feed.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
	}

	@AfterAll
	static void stopFeed() {
		feed.stop(0);
	}

	/** Starts the server with the plugin and runs the console lines; answers all that was shown. */
	String start(String... lines) throws Exception {
		shown.reset();
		server = new Server(folder, new PrintStream(shown, true, UTF_8));
		plugin = server.load(new File("target/classes"));
		for (String line : lines) {
			server.run(line);
		}
		return shown.toString(UTF_8);
	}

	String run(String line) throws Exception {
		shown.reset();
		server.run(line);
		return shown.toString(UTF_8);
	}

	/** Ann quits and joins again, her quit time set that long ago. */
	String rejoin(long ago) throws Exception {
		run("quit Ann");
		plugin.getConfig().set("Ann", System.currentTimeMillis() - ago);
		return run("join Ann");
	}

	Object saved(String key) throws Exception {
		Map<String, Object> config = new Yaml().load(Files.readString(new File(folder, "plugins/LastSeen/config.yml").toPath()));
		return config.get(key);
	}

	@Test
	void enableWritesTheBundledConfig() throws Exception {
		String log = start("join Ann");
		assertTrue(log.contains("INFO: LastSeen Version: 2.0 Has been enabled! :D"));
		assertTrue(log.contains("Welcome, §bAnn"), "the listener is registered");
		assertEquals(Files.readString(new File("target/classes/config.yml").toPath()),
				Files.readString(new File(folder, "plugins/LastSeen/config.yml").toPath()));
	}

	@Test
	void updateCheckComparesTheFeedWithTheVersion() throws Exception {
		newest = "9.9";
		assertTrue(start().contains("WARNING: OH NO! Your LastSeen plugin is out of date! Please update to version 9.9\n"
				+ "WARNING: Get the update using this link: http://get/9.9\n"));
		server.stop();
		newest = "2.0";
		assertTrue(start().contains("INFO: Thanks for using the latest version of LastSeen!"));
	}

	@Test
	void joinsFromTheTemplates() throws Exception {
		assertTrue(start("join Ann").endsWith("§eWelcome, §bAnn§e to our server!\nWe have had 1 unique visitors.\n"));
		run("quit Ann");
		plugin.getConfig().set("Ann", null);
		assertEquals("§eWelcome, §bAnn§e. Ann has not played since the installation of lastSeen and no data is available.\n",
				run("join Ann"));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 1 day, and 1 hour ago.\n", rejoin(90_000_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 2 hours, and 5 minutes ago.\n", rejoin(7_500_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 3 minutes, and 4 seconds ago.\n", rejoin(184_000));
	}

	@Test
	void quitStoresTheTimeOnDisk() throws Exception {
		start("join Ann");
		long before = System.currentTimeMillis();
		assertEquals("§ePlayer, §bAnn§e has disconnected.\n", run("quit Ann"));
		long stored = (Long) saved("Ann");
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
	}

	@Test
	void stopStoresTheTimeOfPlayersStillOnline() throws Exception {
		start("join Ann");
		long before = System.currentTimeMillis();
		shown.reset();
		server.stop();
		assertEquals("INFO: LastSeen Has been disabled.\n", shown.toString(UTF_8));
		long stored = (Long) saved("Ann");
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
	}

	@Test
	void lastSeenWithoutArgumentsShowsHelp() throws Exception {
		start("join Ann");
		assertTrue(run("Ann /lastSeen").startsWith("[Ann] Player LastSeen Help\n[Ann] Possible commands:\n"
				+ "[Ann] /lastSeen updateChecker <enable/disable>\n[Ann] /lastSeen <playername>\n[Ann] /lastSeen setMessage "
				+ "<NODATAJOIN/NEWPLAYERJOIN/JOINDAYS/JOINHOURS/JOINMINUTES/PLAYERLEAVE> <MESSAGE>\n"));
	}

	@Test
	void lastSeenTellsOnlineSeenOrNever() throws Exception {
		start("op Ann", "join Ann", "join Bob", "join Cat", "quit Cat");
		assertTrue(run("Ann /lastSeen Bob").startsWith("[Ann] §6Player, §bBob§6, is §aOnline§6.\n"));
		plugin.getConfig().set("Cat", System.currentTimeMillis() - 7_500_000);
		assertTrue(run("Ann /lastSeen Cat").startsWith("[Ann] §6Player, §bCat§6, was last seen 2 hour(s), and 5 minute(s) ago.\n"));
		assertTrue(run("Ann /lastSeen Zed").startsWith("[Ann] §6Player, §bZed§6, has never played on this server."));
		assertTrue(run("Bob /lastSeen Ann").startsWith("[Bob] §cYou don't have permission to use this command.\n"));
	}

	@Test
	void updateCheckerSubcommandTurnsTheCheckOffAndOn() throws Exception {
		start("op Ann", "join Ann", "join Bob");
		assertTrue(run("Bob /lastSeen updateChecker disable").startsWith("[Bob] §cYou don't have permission"));
		run("Ann /lastSeen updateChecker disable");
		server.stop();
		assertTrue(start("op Ann", "join Ann", "Ann /lastSeen updateChecker enable").contains("WARNING: You have disabled the update checker."));
		server.stop();
		assertTrue(start().contains("INFO: Checking LastSeen for updates..."));
	}

	@Test
	void setMessageReplacesATemplate() throws Exception {
		start("op Ann", "join Ann", "join Bob");
		assertTrue(run("Bob /lastSeen setMessage PLAYERLEAVE Bye").startsWith("[Bob] §cYou don't have permission"));
		assertTrue(run("Ann /lastSeen setMessage FOO Bye").startsWith("[Ann] §cThat is not a valid message type!\n"));
		run("Ann /lastSeen setMessage playerleave &cBye &player, see you");
		assertEquals("§cBye Bob, see you\n", run("quit Bob"));
	}
}
