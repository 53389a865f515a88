/* Stand-in for Bukkit's JavaPlugin, not the real library. */
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private FileConfiguration config;

	public abstract void onEnable();

	public Bukkit.Server getServer() {
		return Bukkit.getServer();
	}

	public Logger getLogger() {
		return Logger.getLogger(getClass().getName());
	}

	/** Copies the jar's config.yml unless the plugin's folder has one, then loads it. */
	public void saveDefaultConfig() {
		Path file = getServer().getPluginsFolder().toPath().resolve(getClass().getSimpleName()).resolve("config.yml");
		try {
			if (!Files.exists(file)) {
				Files.createDirectories(file.getParent());
				try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
					Files.copy(in, file);
				}
			}
			config = new FileConfiguration(new Yaml().load(Files.readString(file)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Null until saveDefaultConfig runs; Bukkit's getConfig loads the file on first call.
	 */
	public FileConfiguration getConfig() {
		return config;
	}

	public static class FileConfiguration {

		private final Map<String, Object> values;

		FileConfiguration(Map<String, Object> values) {
			this.values = values;
		}

		/**
		 * Ignores deep and lists only top-level keys; Bukkit's true also lists nested paths.
		 */
		public Set<String> getKeys(boolean deep) {
			return values.keySet();
		}

		public List<String> getStringList(String path) {
			if (values.get(path) instanceof List<?> items) {
				return items.stream().map(String::valueOf).toList();
			}
			return List.of();
		}
	}
}
