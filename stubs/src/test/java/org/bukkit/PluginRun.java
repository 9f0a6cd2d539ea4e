/*
 * For the plug-ins' tests, not part of the stand-in: runs a plug-in's classes in the stand-in
 * server, in a folder of the test's, as a server owner and players do, and answers what was shown.
 */
package org.bukkit;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.sun.net.httpserver.HttpServer;

public class PluginRun {

	private final File folder;
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
	public Server server;
	public JavaPlugin plugin;

	public PluginRun(File folder) {
		this.folder = folder;
	}

	/** Starts the server with the plug-in in target/classes, then runs the console lines. */
	public String start(String... lines) throws Exception {
		shown.reset();
		server = new Server(folder, new PrintStream(shown, true, UTF_8));
		plugin = server.load(new File("target/classes"));
		for (String line : lines) {
			server.run(line);
		}
		return shown.toString(UTF_8);
	}

	public String run(String line) throws IOException {
		shown.reset();
		server.run(line);
		return shown.toString(UTF_8);
	}

	public String stop() {
		shown.reset();
		server.stop();
		return shown.toString(UTF_8);
	}

	/** The player quits and joins again, the quit time then set that long ago. */
	public String rejoin(String name, long ago) throws IOException {
		run("quit " + name);
		plugin.getConfig().set(name, System.currentTimeMillis() - ago);
		return run("join " + name);
	}

	public File configFile() {
		return new File(folder, "plugins/LastSeen/config.yml");
	}

	/** A value of config.yml on disk. */
	public Object saved(String key) throws IOException {
		Map<String, Object> config = new Yaml().load(Files.readString(configFile().toPath()));
		return config.get(key);
	}

	/**
	 * Serves the update check's feed on loopback, reached through the JVM's proxy settings; its
	 * item's title is what newest answers at the time.
	 */
	public static HttpServer serveFeed(Supplier<String> newest) throws IOException {
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/server-mods/player-lastseen/files.rss", exchange -> {
			byte[] rss = ("<rss><channel><item><title>" + newest.get() + "</title><link>http://get/" + newest.get()
					+ "</link></item></channel></rss>").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, rss.length);
			exchange.getResponseBody().write(rss);
			exchange.close();
		});
		feed.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
		return feed;
	}
}
