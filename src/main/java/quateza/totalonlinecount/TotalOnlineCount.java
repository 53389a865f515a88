package quateza.totalonlinecount;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class TotalOnlineCount extends JavaPlugin implements PluginMessageListener {

	private static final Map<String, Integer> PLAYER_COUNT = new HashMap<>();

	private static final Deque<String> serversToQuery = new ArrayDeque<>();

	@Override
	public void onEnable(){
		// Save default config
		this.saveDefaultConfig();

		// The maps are static, so they are emptied on each enable to drop counts from a previous
		// run.
		PLAYER_COUNT.clear(); // Reloading clears cached information
		serversToQuery.clear();

		/*
		 * Registration of the 'BungeeCord' plugin messaging channel,
		 * outgoing for the 'PlayerCount' queries and incoming for
		 * their answers.
		 * */
		getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", this);

		/*
		 * THIS TASK IS CALLED ONCE EVERY 5 TICKS.
		 * ON THAT WE QUERY THE NEXT SERVER IN THE QUEUE FOR A 'PlayerCount' ELSE
		 * IF THE QUEUE IS EMPTY, WE REFILL IT FROM THE CONFIG.
		 *
		 * The query has to be sent through an online player, so nothing is sent while nobody is online. */
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
			// A refill tick sends nothing, so one full cycle of N servers takes N + 1 runs: 3
			// servers give 4 × 5 = 20 ticks.
			if (serversToQuery.isEmpty()) {
				populateServerList();
			} else {
				String serverToQuery = serversToQuery.pop();
				ByteArrayDataOutput out = ByteStreams.newDataOutput();
				out.writeUTF("PlayerCount");
				out.writeUTF(serverToQuery);
				// The server is already popped, so with nobody online it is skipped this cycle and
				// keeps its last count until the next refill.
				Player player = Iterables.getFirst(Bukkit.getOnlinePlayers(), null);
				if (player == null) {
					return;
				}
				player.sendPluginMessage(this, "BungeeCord", out.toByteArray());
			}
		}, 20L, 5L);

		/*
		 * Adding layer to use the values in your plugins.
		 * Simply add %totalonline_<NAME>% to your chat plugins, scoreboard or what-ever,
		 * where <NAME> is a key in config.yml listing the servers to add up. */
		new PlaceholderExpansion() {
			@Override
			public String getAuthor() {
				return "Fennick";
			}

			@Override
			public String getIdentifier() {
				return "totalonline";
			}

			@Override
			public String getPlugin() {
				return "TotalOnlineCount";
			}

			@Override
			public String getVersion() {
				return "1.0.0";
			}

			@Override
			public String onPlaceholderRequest(Player player, String identifier) {
				// An identifier that is not a config key gives an empty list, so the placeholder
				// shows 0.
				List<String> servers = TotalOnlineCount.this.getConfig().getStringList(identifier);
				return getTotalPlayerCount(servers) + "";
			}
		}.register();

	}

	/**
	 * Method used to populate the queried-server-list.
	 * This method gets access to the config-file of the plugin
	 * and adds the servers listed under every key to the
	 * 'ArrayDeque' serversToQuery */
	public void populateServerList(){
		for (String key : getConfig().getKeys(false)) {
			// A server listed under several keys is queued once per key and queried that many
			// times per cycle.
			serversToQuery.addAll(getConfig().getStringList(key));
		}
	}

	/**
	 * Function used to fetch online-players based on the 'PlayerCount'
	 * query.
	 * This method iterates over the given server names
	 * and adds running count based on the data in the HashMap
	 * @param servers "Server-names"
	 * @return The sum of the last known player counts of the
	 * given servers, 0 for servers not answered yet.*/
	public int getTotalPlayerCount(List<String> servers) {
		int online = 0;
		for (String server : servers) {
			online += PLAYER_COUNT.getOrDefault(server, 0);
		}
		return online;
	}

	/**
	 * onPluginMessageReceived is used to listen over the bungeecord channel.
	 * First, the method tests if the channel is 'BungeeCord'.
	 * If it is - we get into the subroutine based on the query it self.
	 * In our case, 'PlayerCount' */
	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] message) {
		if (!channel.equals("BungeeCord")) return;
		try {
			ByteArrayDataInput in = ByteStreams.newDataInput(message);
			// Answers to other subchannels are read but ignored.
			String subchannel = in.readUTF();

			// The answer holds the server name followed by its player count
			if (subchannel.equals("PlayerCount")) {
				String server = in.readUTF();
				int playercount = in.readInt();
				// Each answer overwrites the previous one, so the map holds the latest count per
				// server name.
				PLAYER_COUNT.put(server, playercount);
			}
		} catch (Exception e) {
			// A message too short for the expected fields ends up here, and the stored counts stay
			// unchanged.
			getLogger().warning("An error occured: " + e.getMessage());
			getLogger().warning("Make sure server names in config.yml are correct.");
		}
	}

}
