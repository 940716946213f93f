// Stand-in for the Bukkit API, which no registry serves: a configuration read from YAML.
package org.bukkit.configuration.file;

public class YamlConfiguration extends FileConfiguration {
}
