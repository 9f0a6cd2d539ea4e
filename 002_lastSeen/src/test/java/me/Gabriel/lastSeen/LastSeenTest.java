/*
 * Runs the plugin through start, console lines and stop, against one feed server shared by the
 * class that reports whatever version newest holds. Each test gets a new folder and a new
 * PluginRun. A stop followed by another start in the same test keeps that folder, so a setting
 * changed by a command is only seen by the next start if it was written to disk. Join and quit
 * messages come from templates in the bundled config, and the lastSeen command adds subcommands
 * that switch the update check and replace a template.
 */
package me.Gabriel.lastSeen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.PluginRun;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs part 002 in the stand-in server as a server owner and players do. The update check reaches
 * a feed on loopback through the JVM's proxy settings.
 */
class LastSeenTest {

	/**
	 * Started once for the whole class; newest is volatile because the feed answers on the HTTP
	 * server's own threads while tests change it between starts.
	 */
	static HttpServer feed;
	// The feed's newest version; 2.0 is plugin.yml's version.
	static volatile String newest = "2.0";

	/**
	 * JUnit gives each test a new empty folder, so every test begins without config.yml.
	 */
	@TempDir
	File folder;
	PluginRun lastSeen;

	@BeforeAll
	static void serveFeed() throws IOException {
		feed = PluginRun.serveFeed(() -> newest);
	}

	@AfterAll
	static void stopFeed() {
		feed.stop(0);
	}

	@BeforeEach
	void newServer() {
		lastSeen = new PluginRun(folder);
	}

	@Test
	void enableWritesTheBundledConfig() throws Exception {
		String log = lastSeen.start("join Ann");
		assertTrue(log.contains("INFO: LastSeen Version: 2.0 Has been enabled! :D"));
		assertTrue(log.contains("Welcome, §bAnn"), "the listener is registered");
		// The file written at enable must equal the bundled config.yml exactly, templates
		// included; the relative path resolves against the directory the tests run in.
		assertEquals(Files.readString(new File("target/classes/config.yml").toPath()),
				Files.readString(lastSeen.configFile().toPath()));
	}

	@Test
	void updateCheckComparesTheFeedWithTheVersion() throws Exception {
		// 9.9 differs from 2.0, so updateNeeded returns true, and the title and link of the feed
		// item appear in the warnings; setting 2.0 again gives the up-to-date message.
		newest = "9.9";
		assertTrue(lastSeen.start().contains("WARNING: OH NO! Your LastSeen plugin is out of date! Please update to version 9.9\n"
				+ "WARNING: Get the update using this link: http://get/9.9\n"));
		lastSeen.stop();
		newest = "2.0";
		assertTrue(lastSeen.start().contains("INFO: Thanks for using the latest version of LastSeen!"));
	}

	@Test
	void joinsFromTheTemplates() throws Exception {
		// The server records Ann before the join event fires, so the count of 1 includes Ann
		// herself.
		assertTrue(lastSeen.start("join Ann").endsWith("§eWelcome, §bAnn§e to our server!\nWe have had 1 unique visitors.\n"));
		lastSeen.run("quit Ann");
		// With Ann's time removed, her next join takes the no-data template even though she has
		// played before.
		lastSeen.plugin.getConfig().set("Ann", null);
		assertEquals("§eWelcome, §bAnn§e. Ann has not played since the installation of lastSeen and no data is available.\n",
				lastSeen.run("join Ann"));
		// 90,000,000 ms is 25 hours, shown as 1 day and 1 hour. 7,500,000 ms is 2 hours and 5
		// minutes. 184,000 ms is 3 minutes and 4 seconds.
		assertEquals("§eWelcome back, §bAnn§e. Last seen 1 day, and 1 hour ago.\n", lastSeen.rejoin("Ann", 90_000_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 2 hours, and 5 minutes ago.\n", lastSeen.rejoin("Ann", 7_500_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 3 minutes, and 4 seconds ago.\n", lastSeen.rejoin("Ann", 184_000));
	}

	@Test
	void quitStoresTheTimeOnDisk() throws Exception {
		lastSeen.start("join Ann");
		long before = System.currentTimeMillis();
		assertEquals("§ePlayer, §bAnn§e has disconnected.\n", lastSeen.run("quit Ann"));
		long stored = (Long) lastSeen.saved("Ann");
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
	}

	@Test
	void stopStoresTheTimeOfPlayersStillOnline() throws Exception {
		// Ann never quits, and Server.stop calls onDisable while she is still online, so the
		// stored time can only come from the plugin's disable step.
		lastSeen.start("join Ann");
		long before = System.currentTimeMillis();
		assertEquals("INFO: LastSeen Has been disabled.\n", lastSeen.stop());
		long stored = (Long) lastSeen.saved("Ann");
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
	}

	@Test
	void lastSeenWithoutArgumentsShowsHelp() throws Exception {
		lastSeen.start("join Ann");
		// Ann is not an op, yet the help is shown to her when she gives no arguments.
		assertTrue(lastSeen.run("Ann /lastSeen").startsWith("[Ann] Player LastSeen Help\n[Ann] Possible commands:\n"
				+ "[Ann] /lastSeen updateChecker <enable/disable>\n[Ann] /lastSeen <playername>\n[Ann] /lastSeen setMessage "
				+ "<NODATAJOIN/NEWPLAYERJOIN/JOINDAYS/JOINHOURS/JOINMINUTES/PLAYERLEAVE> <MESSAGE>\n"));
	}

	@Test
	void lastSeenTellsOnlineSeenOrNever() throws Exception {
		// Cat quits so that she has a stored time, while Bob stays online and is reported as
		// Online.
		lastSeen.start("op Ann", "join Ann", "join Bob", "join Cat", "quit Cat");
		assertTrue(lastSeen.run("Ann /lastSeen Bob").startsWith("[Ann] §6Player, §bBob§6, is §aOnline§6.\n"));
		lastSeen.plugin.getConfig().set("Cat", System.currentTimeMillis() - 7_500_000);
		assertTrue(lastSeen.run("Ann /lastSeen Cat").startsWith("[Ann] §6Player, §bCat§6, was last seen 2 hour(s), and 5 minute(s) ago.\n"));
		assertTrue(lastSeen.run("/lastSeen Cat").startsWith("§6Player, §bCat§6, was last seen 2 hour(s)"), "the console may ask too");
		// Zed never joined, so Bukkit.getOfflinePlayer hands back a new player that the server has
		// not recorded and that has no stored time.
		assertTrue(lastSeen.run("Ann /lastSeen Zed").startsWith("[Ann] §6Player, §bZed§6, has never played on this server."));
		// Bob is not an op, and this permission is not granted to everyone by default.
		assertTrue(lastSeen.run("Bob /lastSeen Ann").startsWith("[Bob] §cYou don't have permission to use this command.\n"));
	}

	@Test
	void updateCheckerSubcommandTurnsTheCheckOffAndOn() throws Exception {
		lastSeen.start("op Ann", "join Ann", "join Bob");
		// Ann's disable must be saved for the next start to warn instead of checking. Her enable
		// during that run must be saved too, because the third start logs Checking.
		assertTrue(lastSeen.run("Bob /lastSeen updateChecker disable").startsWith("[Bob] §cYou don't have permission"));
		lastSeen.run("Ann /lastSeen updateChecker disable");
		lastSeen.stop();
		assertTrue(lastSeen.start("op Ann", "join Ann", "Ann /lastSeen updateChecker enable", "Ann /lastSeen setMessage JOINDAYS")
				.contains("WARNING: You have disabled the update checker."));
		lastSeen.stop();
		assertTrue(lastSeen.start().contains("INFO: Checking LastSeen for updates..."));
	}

	@Test
	void setMessageReplacesATemplate() throws Exception {
		lastSeen.start("op Ann", "join Ann", "join Bob");
		assertTrue(lastSeen.run("Bob /lastSeen setMessage PLAYERLEAVE Bye").startsWith("[Bob] §cYou don't have permission"));
		// An unknown type is refused. The lower-case playerleave is still accepted, and in the new
		// text &c becomes a colour code and &player becomes the quitting player's name.
		assertTrue(lastSeen.run("Ann /lastSeen setMessage FOO Bye").startsWith("[Ann] §cThat is not a valid message type!\n"));
		lastSeen.run("Ann /lastSeen setMessage playerleave &cBye &player, see you");
		assertEquals("§cBye Bob, see you\n", lastSeen.run("quit Bob"));
	}
}
