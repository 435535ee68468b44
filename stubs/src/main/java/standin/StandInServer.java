// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server
{
	private final StandInPluginManager pluginManager = new StandInPluginManager();
	private final List<World> worlds = new ArrayList<>();
	private final List<StandInPlayer> players = new ArrayList<>();

	@Override
	public StandInPluginManager getPluginManager ()
	{
		return pluginManager;
	}

	@Override
	public Player getPlayer (UUID id)
	{
		for (StandInPlayer player : players)
		{
			if (player.getUniqueId().equals(id))
			{
				return player;
			}
		}
		return null;
	}

	@Override
	public OfflinePlayer[] getOfflinePlayers ()
	{
		return players.toArray(new OfflinePlayer[0]);
	}

	@Override
	public List<World> getWorlds ()
	{
		return worlds;
	}

	public StandInWorld addWorld ()
	{
		StandInWorld world = new StandInWorld();
		worlds.add(world);
		return world;
	}

	/**
	 * A player comes online; the server then sends the PlayerJoinEvent.
	 */
	public StandInPlayer join (StandInPlayer player)
	{
		players.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/**
	 * Loads a plug-in as a server does: reads plugin.yml through the loader, creates the main
	 * class, hands it this server and its description, and enables it.
	 */
	public JavaPlugin load (ClassLoader loader) throws Exception
	{
		PluginDescriptionFile description;
		try (InputStream stream = loader.getResourceAsStream("plugin.yml"))
		{
			if (stream == null)
			{
				throw new IllegalArgumentException("No plugin.yml");
			}
			description = new PluginDescriptionFile(stream);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		plugin.onEnable();
		return plugin;
	}
}
