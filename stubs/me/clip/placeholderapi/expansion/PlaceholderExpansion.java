/*
 * Stand-in for PlaceholderAPI, not the real library: %<identifier>_<key>% is answered by
 * REGISTERED.get(identifier).onPlaceholderRequest(player, key).
 */
package me.clip.placeholderapi.expansion;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

	public static final Map<String, PlaceholderExpansion> REGISTERED = new HashMap<>();

	public abstract String getAuthor();

	public abstract String getIdentifier();

	public abstract String getPlugin();

	public abstract String getVersion();

	public abstract String onPlaceholderRequest(Player player, String identifier);

	/**
	 * Void here; PlaceholderAPI's register returns a boolean.
	 */
	public void register() {
		REGISTERED.put(getIdentifier(), this);
	}
}
