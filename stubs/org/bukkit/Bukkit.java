/*
 * Stand-in for Bukkit, not the real library: a plain server, its own scheduler and messenger,
 * with the BungeeCord proxy behind it. main is the example: it does the server's part.
 */
package org.bukkit;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	/**
	 * Returns the server itself; Bukkit's getScheduler returns a BukkitScheduler.
	 */
	public static Server getScheduler() {
		return server;
	}

	/**
	 * A List here; Bukkit's getOnlinePlayers returns a Collection of players.
	 */
	public static List<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static void main(String[] args) throws Exception {
		Map<String, Integer> proxyCounts = new HashMap<>();
		for (String arg : args) {
			String[] pair = arg.split("=");
			proxyCounts.put(pair[0], Integer.valueOf(pair[1]));
		}
		setServer(new Server(new File("target/plugins"), proxyCounts));
		Map<String, String> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main")).getConstructor().newInstance();
		plugin.onEnable();
		server.getOnlinePlayers().add(new Player(server));
		for (int tick = 0; tick < 20 * 60; tick++) {
			server.tick();
		}
		for (String key : plugin.getConfig().getKeys(false)) {
			System.out.println("%totalonline_" + key + "% = " + PlaceholderExpansion.REGISTERED.get("totalonline").onPlaceholderRequest(null, key));
		}
	}

	public static class Server {

		private final File pluginsFolder;
		private final Map<String, Integer> proxyCounts;
		private final List<Player> onlinePlayers = new ArrayList<>();
		private final Map<String, PluginMessageListener> listeners = new HashMap<>();
		private final List<Runnable> tasks = new ArrayList<>();
		private long currentTick;

		public Server(File pluginsFolder, Map<String, Integer> proxyCounts) {
			this.pluginsFolder = pluginsFolder;
			this.proxyCounts = proxyCounts;
		}

		public File getPluginsFolder() {
			return pluginsFolder;
		}

		public List<Player> getOnlinePlayers() {
			return onlinePlayers;
		}

		public Server getMessenger() {
			return this;
		}

		/**
		 * Records nothing, unlike Bukkit, whose messenger keeps the outgoing registration.
		 */
		public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
		}

		/**
		 * Keeps one listener per channel, a later one replacing the earlier, unlike Bukkit, which
		 * keeps each registration.
		 */
		public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
			listeners.put(channel, listener);
		}

		public void dispatchIncomingMessage(Player player, String channel, byte[] message) {
			listeners.get(channel).onPluginMessageReceived(channel, player, message);
		}

		/**
		 * Returns no task id, unlike Bukkit's, which returns an int.
		 */
		public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
			long firstTick = currentTick + delay;
			tasks.add(() -> {
				if (currentTick >= firstTick && (currentTick - firstTick) % period == 0) {
					task.run();
				}
			});
		}

		public void tick() {
			tasks.forEach(Runnable::run);
			currentTick++;
		}

		/** The proxy: answers a query with the query and the server's count. */
		public void sendToProxy(Player player, String channel, byte[] message) {
			ByteArrayDataInput in = ByteStreams.newDataInput(message);
			in.readUTF();
			Integer count = proxyCounts.get(in.readUTF());
			if (count != null) {
				ByteArrayDataOutput out = ByteStreams.newDataOutput();
				out.write(message);
				out.writeInt(count);
				dispatchIncomingMessage(player, channel, out.toByteArray());
			}
		}
	}
}
