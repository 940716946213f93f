// Stand-in for the Bukkit API, which no registry serves: a configuration file read with
// SnakeYAML, whose values are found by dotted paths into nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public abstract class FileConfiguration {

	private Object root;

	public void load(File file) throws IOException, InvalidConfigurationException {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			Object yaml = new Yaml().load(reader);
			if (yaml != null && !(yaml instanceof Map)) {
				throw new YAMLException(file + " is not a section of keys");
			}
			root = yaml;
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
	}

	/**
	 * Unlike Bukkit, whose getters fall back to the configuration's defaults when a path is
	 * missing, this stub has no defaults.
	 */
	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public String getString(String path) {
		return Objects.toString(get(path), null);
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object values = get(path);
		if (values instanceof List) {
			for (Object value : (List<?>) values) {
				list.add(String.valueOf(value));
			}
		}
		return list;
	}
}
