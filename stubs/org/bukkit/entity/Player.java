/* Stand-in for Bukkit's Player, not the real library. */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Player {

	private final Bukkit.Server server;

	public Player(Bukkit.Server server) {
		this.server = server;
	}

	public void sendPluginMessage(JavaPlugin plugin, String channel, byte[] message) {
		server.sendToProxy(this, channel, message);
	}
}
