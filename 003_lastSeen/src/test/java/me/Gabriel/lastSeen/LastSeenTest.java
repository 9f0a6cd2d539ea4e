package me.Gabriel.lastSeen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Runs part 003 in the stand-in server as a server owner and players do. */
class LastSeenTest {

	@TempDir
	File folder;
	final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	Server server;
	JavaPlugin plugin;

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

	@Test
	void joinGreetsNewAndReturningPlayers() throws Exception {
		assertEquals("§eWelcome, §bAnn§e to our server!\n", start("join Ann"));
		run("quit Ann");
		plugin.getConfig().set("Ann", null);
		assertEquals("§eWelcome, §bAnn§e to our server!\n", run("join Ann"));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 1 day(s), and 1 hour(s) ago.\n", rejoin(90_000_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 2 hour(s), and 5 minute(s) ago.\n", rejoin(7_500_000));
		assertEquals("§eWelcome back, §bAnn§e. Last seen 3 minute(s), and 4 second(s) ago.\n", rejoin(184_000));
	}

	@Test
	void quitStoresTheTimeAcrossARestart() throws Exception {
		start("join Ann");
		long before = System.currentTimeMillis();
		assertEquals("§ePlayer, §bAnn§e has disconnected.\n", run("quit Ann"));
		Map<String, Object> config = new Yaml().load(Files.readString(new File(folder, "plugins/LastSeen/config.yml").toPath()));
		long stored = (Long) config.get("Ann");
		assertTrue(before <= stored && stored <= System.currentTimeMillis());
		server.stop();
		assertTrue(start("join Ann").startsWith("§eWelcome back, §bAnn§e. Last seen "));
	}
}
