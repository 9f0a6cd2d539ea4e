/*
 * Drives the plugin through a server's start, console lines and stop, then checks the log, the
 * chat lines and the saved config. One feed server is shared by every test and reports whatever
 * version newest holds when it is asked. Each test gets a fresh folder and a fresh PluginRun, so a
 * config written in one test never reaches another. A stop followed by another start in the same
 * test keeps the folder, so the next start reads what the plugin saved or what the test wrote to
 * config.yml.
 */
package me.Gabriel.lastSeen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
 * Runs part 001 in the stand-in server as a server owner and players do. The update check reaches
 * a feed on loopback through the JVM's proxy settings.
 */
class LastSeenTest {

	/**
	 * Started once for the whole class; newest is volatile because the feed answers on the HTTP
	 * server's own threads while tests change it between starts.
	 */
	static HttpServer feed;
	// The feed's newest version; 1.0 is plugin.yml's version.
	static volatile String newest = "1.0";

	/**
	 * JUnit makes a new empty folder for each test, so every test begins without config.yml.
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
	void enableLogsAndWritesTheDefaultConfig() throws Exception {
		String log = lastSeen.start("join Ann");
		assertTrue(log.contains("INFO: LastSeen Version: 1.0 Has been enabled! :D"));
		assertTrue(log.contains("Welcome, §bAnn"), "the listener is registered");
		assertEquals(true, lastSeen.saved("updateCheckerEnable"));
	}

	@Test
	void updateCheckComparesTheFeedWithTheVersion() throws Exception {
		// 9.9 differs from 1.0, so updateNeeded returns true, and the title and link of the feed
		// item appear in the two warnings.
		newest = "9.9";
		assertTrue(lastSeen.start().contains("WARNING: OH NO! Your LastSeen plugin is out of date! Please update to version 9.9\n"
				+ "WARNING: Get the update using this link: http://get/9.9\n"));
		lastSeen.stop();
		// A bare < is not well-formed XML, so parsing throws; updateNeeded logs the warning and
		// returns false, and no out-of-date notice follows.
		newest = "<";
		String log = lastSeen.start();
		assertTrue(log.contains("WARNING: Could not check LastSeen for updates"));
		assertFalse(log.contains("OH NO"));
		lastSeen.stop();
		newest = "1.0";
		assertTrue(lastSeen.start().contains("INFO: Thanks for using the latest version of LastSeen!"));
		lastSeen.stop();
		// Replaces the whole config before the next start reads it; with the check off nothing is
		// fetched, so no Checking line may appear.
		Files.writeString(lastSeen.configFile().toPath(), "updateCheckerEnable: false\n");
		log = lastSeen.start();
		assertTrue(log.contains("WARNING: You have disabled the update checker."));
		assertFalse(log.contains("Checking"));
	}

	@Test
	void firstJoinCountsTheUniqueVisitors() throws Exception {
		// Server.join records each player before firing the join event, so the count of 2 shown to
		// Bob includes Bob himself.
		assertTrue(lastSeen.start("join Ann", "join Bob").endsWith("§eWelcome, §bBob§e to our server!\nWe have had 2 unique visitors.\n"));
	}

	@Test
	void quitStoresTheTimeOnDisk() throws Exception {
		lastSeen.start("join Ann");
		long before = System.currentTimeMillis();
		assertEquals("§ePlayer, §bAnn§e has disconnected.\n", lastSeen.run("quit Ann"));
		// A time in milliseconds is beyond int range, so SnakeYAML reads it back as Long and the
		// cast holds.
		long stored = (Long) lastSeen.saved("Ann");
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
	}

	@Test
	void returningJoinShowsTheTwoLargestUnits() throws Exception {
		lastSeen.start("join Ann");
		// 90,000,000 ms is 25 hours, which is shown as 1 day and 1 hour. 7,500,000 ms is 125
		// minutes, or 2 hours and 5 minutes. 184,000 ms is 3 minutes and 4 seconds. Only the two
		// largest units appear.
		assertEquals("§eWelcome back, §bAnn§e. Last seen 1 day, and 1 hour ago.\n", lastSeen.rejoin("Ann", 90_000_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 2 hours, and 5 minutes ago.\n", lastSeen.rejoin("Ann", 7_500_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 3 minutes, and 4 seconds ago.\n", lastSeen.rejoin("Ann", 184_000));
		lastSeen.run("quit Ann");
		// Removing Ann's entry leaves a player who has played before but has no stored time, which
		// selects the no-data greeting.
		lastSeen.plugin.getConfig().set("Ann", null);
		assertEquals("§eWelcome, §bAnn§e. Ann has not played since the installation of lastSeen and no data is available.\n",
				lastSeen.run("join Ann"));
	}

	@Test
	void lastSeenCommand() throws Exception {
		lastSeen.start("op Ann", "join Ann", "join Bob", "quit Bob", "join Cat");
		// Bob's stored time is set to 7,500,000 ms ago, which the command shows as 2 hour(s) and 5
		// minute(s).
		lastSeen.plugin.getConfig().set("Bob", System.currentTimeMillis() - 7_500_000);
		assertTrue(lastSeen.run("Ann /lastSeen Bob").startsWith("[Ann] §6Player, §bBob§6, was last seen 2 hour(s), and 5 minute(s) ago.\n"));
		assertTrue(lastSeen.run("/lastSeen Bob").startsWith("§6Player, §bBob§6, was last seen 2 hour(s)"), "the console may ask too");
		String invalid = "[Ann] §cInvalid number of arguments! /lastSeen <playername>\n";
		// Ann is an op, so these refusals come from the argument count alone; both no name and two
		// names get the same message.
		assertTrue(lastSeen.run("Ann /lastSeen").startsWith(invalid));
		assertTrue(lastSeen.run("Ann /lastSeen Bob Cat").startsWith(invalid));
		// Cat is not an op, and the permission is not granted to everyone by default, so Cat is
		// refused while the console, which has every permission, is not.
		assertTrue(lastSeen.run("Cat /lastSeen Bob").startsWith("[Cat] §cYou don't have permission to use this command.\n"));
	}

	@Test
	void stopSavesTheConfig() throws Exception {
		lastSeen.start("join Ann");
		lastSeen.plugin.getConfig().set("Ann", 5L);
		assertEquals("INFO: LastSeen Has been disabled.\n", lastSeen.stop());
		// SnakeYAML reads back a number that fits an int as Integer, so the 5L set before the stop
		// compares equal to the int 5.
		assertEquals(5, lastSeen.saved("Ann"));
	}
}
