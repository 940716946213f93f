// Stand-in for the Bukkit API, which no registry serves: a plugin's plugin.yml, read with
// SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	private final Map<?, ?> yaml;

	public PluginDescriptionFile(InputStream in) {
		Object yaml = new Yaml().load(in);
		// Bukkit also requires a version and throws InvalidDescriptionException; this stub accepts
		// a missing version and throws IllegalArgumentException.
		if (!(yaml instanceof Map) || ((Map<?, ?>) yaml).get("name") == null || ((Map<?, ?>) yaml).get("main") == null) {
			throw new IllegalArgumentException("plugin.yml needs a name and a main");
		}
		this.yaml = (Map<?, ?>) yaml;
	}

	private String string(String key) {
		return Objects.toString(yaml.get(key), null);
	}

	private List<String> list(String key) {
		List<String> list = new ArrayList<>();
		Object value = yaml.get(key);
		for (Object item : value instanceof List ? (List<?>) value : value == null ? List.of() : List.of(value)) {
			list.add(String.valueOf(item));
		}
		return list;
	}

	public String getName() {
		return string("name");
	}

	public String getVersion() {
		return string("version");
	}

	public String getMain() {
		return string("main");
	}

	public List<String> getAuthors() {
		List<String> authors = list("author");
		authors.addAll(list("authors"));
		return authors;
	}

	public List<String> getDepend() {
		return list("depend");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		return yaml.get("commands") instanceof Map ? (Map<String, Map<String, Object>>) yaml.get("commands") : Map.of();
	}
}
