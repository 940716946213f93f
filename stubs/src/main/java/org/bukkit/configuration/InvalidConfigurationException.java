// Stand-in for the Bukkit API, which no registry serves: a configuration that is not valid YAML.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}
}
