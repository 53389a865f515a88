/*
 * Checks the placeholder totals against a stub proxy that knows three servers with 3, 5 and 2
 * players. Each test builds a fresh stub server in a temporary folder, enables the plugin,
 * advances 40 ticks and reads the totalonline placeholder. Queries leave only through an online
 * player, so adding or clearing players decides whether counts refresh.
 */
package quateza.totalonlinecount;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TotalOnlineCountTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Bukkit.Server server;
	private TotalOnlineCount plugin = new TotalOnlineCount();

	@Before
	public void enable() {
		server = new Bukkit.Server(folder.getRoot(), Map.of("lobby", 3, "survival", 5, "bedwars", 2));
		Bukkit.setServer(server);
		plugin.onEnable();
	}

	private String placeholderAfterACycle(String key) {
		for (int tick = 0; tick < 40; tick++) {
			server.tick();
		}
		return PlaceholderExpansion.REGISTERED.get("totalonline").onPlaceholderRequest(null, key);
	}

	@Test
	public void sumsTheCountsThatTheProxyAnswers() {
		server.getOnlinePlayers().add(new Player(server));
		assertEquals("8", placeholderAfterACycle("network"));
		assertEquals("0", placeholderAfterACycle("unknown"));
	}

	@Test
	public void keepsCountsWithNobodyOnlineOrAMalformedAnswerAndDropsThemOnEnable() {
		assertEquals("0", placeholderAfterACycle("network"));
		server.getOnlinePlayers().add(new Player(server));
		assertEquals("8", placeholderAfterACycle("network"));
		server.getOnlinePlayers().clear();
		// A PlayerCount answer that ends before the server name
		server.dispatchIncomingMessage(null, "BungeeCord", "\0\13PlayerCount".getBytes());
		assertEquals("8", placeholderAfterACycle("network"));
		// A second onEnable is expected to discard the counts kept so far, so the total reads 0.
		plugin.onEnable();
		assertEquals("0", placeholderAfterACycle("network"));
	}
}
