/*
 * Checks the greetings on join and the time stored on quit, with no update check and no feed
 * involved. Each test gets a fresh folder and a fresh PluginRun, and a stop and start within a
 * test keep that folder, so the quit time is read back from disk after a restart.
 */
package me.Gabriel.lastSeen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.PluginRun;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs part 003 in the stand-in server as a server owner and players do. */
class LastSeenTest {

	@TempDir
	File folder;
	PluginRun lastSeen;

	@BeforeEach
	void newServer() {
		lastSeen = new PluginRun(folder);
	}

	@Test
	void joinGreetsNewAndReturningPlayers() throws Exception {
		assertEquals("§eWelcome, §bAnn§e to our server!\n", lastSeen.start("join Ann"));
		lastSeen.run("quit Ann");
		lastSeen.plugin.getConfig().set("Ann", null);
		// With no stored time, Ann gets the new-player greeting again even though she has played
		// before.
		assertEquals("§eWelcome, §bAnn§e to our server!\n", lastSeen.run("join Ann"));
		// 90,000,000 ms is 25 hours, shown as 1 day(s) and 1 hour(s); every unit is written with
		// (s).
		assertEquals("§eWelcome back, §bAnn§e. Last seen 1 day(s), and 1 hour(s) ago.\n", lastSeen.rejoin("Ann", 90_000_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 2 hour(s), and 5 minute(s) ago.\n", lastSeen.rejoin("Ann", 7_500_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 3 minute(s), and 4 second(s) ago.\n", lastSeen.rejoin("Ann", 184_000));
	}

	@Test
	void quitStoresTheTimeAcrossARestart() throws Exception {
		lastSeen.start("join Ann");
		long before = System.currentTimeMillis();
		assertEquals("§ePlayer, §bAnn§e has disconnected.\n", lastSeen.run("quit Ann"));
		long stored = (Long) lastSeen.saved("Ann");
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
		lastSeen.stop();
		// The time saved at quit outlives the restart, so Ann is welcomed back and not greeted as
		// new.
		assertTrue(lastSeen.start("join Ann").startsWith("§eWelcome back, §bAnn§e. Last seen "));
	}
}
