/* Stand-in for the Bukkit API, written from this project's callers: a config.yml, read and written with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Dotted paths such as messages.JOINDAYS are nested maps. */
public class FileConfiguration {

	private final Map<String, Object> values;
	private final Map<String, Object> defaults;
	private boolean copyDefaults;

	/** Reads the file, when it exists, and the defaults, when there are any. */
	public FileConfiguration(File file, URL defaults) {
		try {
			this.values = file.exists() ? read(file.toURI().toURL()) : new LinkedHashMap<>();
			this.defaults = defaults != null ? read(defaults) : new LinkedHashMap<>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The options are kept here. */
	public FileConfiguration options() {
		return this;
	}

	/** With true, save also writes the default keys that the config lacks. */
	public FileConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> map = values;
		for (int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		map.put(keys[keys.length - 1], value);
	}

	/** Any stored value, else the default's, as text; null when both are absent. */
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : String.valueOf(value);
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	/** The stored value when it is a boolean, else the default's, else false. */
	public boolean getBoolean(String path) {
		Object value = find(values, path);
		if (!(value instanceof Boolean)) {
			value = find(defaults, path);
		}
		return Boolean.TRUE.equals(value);
	}

	public void save(File file) {
		if (copyDefaults) {
			merge(defaults, values);
		}
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(values, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	private static Object find(Map<String, Object> map, String path) {
		Object value = map;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	/** Puts into the config each default key it lacks, section by section. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> from, Map<String, Object> to) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object have = to.get(entry.getKey());
			Object value = entry.getValue();
			if (value instanceof Map && (have == null || have instanceof Map)) {
				to.put(entry.getKey(), merge((Map<String, Object>) value, have == null ? new LinkedHashMap<>() : (Map<String, Object>) have));
			} else if (have == null) {
				to.put(entry.getKey(), value);
			}
		}
		return to;
	}

	private static Map<String, Object> read(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			Map<String, Object> map = new Yaml().load(in);
			return map != null ? map : new LinkedHashMap<>();
		}
	}
}
