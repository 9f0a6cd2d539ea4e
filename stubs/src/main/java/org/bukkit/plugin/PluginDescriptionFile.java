/* Stand-in for the Bukkit API, written from this project's callers: a plug-in's plugin.yml. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<String, Object> yml;

	public PluginDescriptionFile(InputStream in) {
		yml = new Yaml().load(in);
	}

	public String getName() {
		return String.valueOf(yml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yml.get("version"));
	}

	public String getMain() {
		return String.valueOf(yml.get("main"));
	}

	/** The usage line of the command declared under this label, ignoring case; null when none is declared. */
	public String getUsage(String label) {
		for (Map.Entry<String, Map<String, Object>> command : section("commands").entrySet()) {
			if (command.getKey().equalsIgnoreCase(label)) {
				return String.valueOf(command.getValue().get("usage"));
			}
		}
		return null;
	}

	/** Whether the permission is declared with default true. */
	public boolean grants(String node) {
		Map<String, Object> permission = section("permissions").get(node);
		return permission != null && Boolean.TRUE.equals(permission.get("default"));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Object>> section(String key) {
		return (Map<String, Map<String, Object>>) yml.getOrDefault(key, Map.of());
	}
}
