package me.Gabriel.lastSeen;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Reads the plugin's RSS feed: the first item's title is the newest version, and its link is
 * where to get it.
 */
public class UpdateChecker {

	private final LastSeen plugin;
	private final String url;
	private String version;
	private String link;

	// Only stores its arguments: it is made before the server hands the plugin its description.
	public UpdateChecker(LastSeen plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}

	/**
	 * True when the newest version differs from the running one; false when it doesn't, or when
	 * the feed can't be read.
	 */
	public boolean updateNeeded() {
		try (InputStream in = new URL(url).openStream()) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("item").item(0);
			version = item.getElementsByTagName("title").item(0).getTextContent();
			link = item.getElementsByTagName("link").item(0).getTextContent();
			return !version.equals(plugin.getDescription().getVersion());
		} catch (Exception e) {
			LastSeen.logger.log(Level.WARNING, "Could not check LastSeen for updates: {0}", e.toString());
			return false;
		}
	}

	public String getVersion() {
		return version;
	}

	public String getLink() {
		return link;
	}
}
