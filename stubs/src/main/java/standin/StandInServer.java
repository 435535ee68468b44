// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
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

	/**
	 * The start: loads the plug-in jar named by the argument, then plays one short scene.
	 */
	public static void main (String[] args) throws Exception
	{
		StandInServer server = new StandInServer();
		StandInWorld world = server.addWorld();
		server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));

		server.join(new StandInPlayer("Op", true, world));
		server.report("Op joins", null);
		StandInPlayer owner = server.join(new StandInPlayer("Owner", false, world));
		StandInPlayer other = server.join(new StandInPlayer("Other", false, world));
		server.report("Owner and Other join", null);
		StandInArmorStand stand = new StandInArmorStand(world, 0.5, 64, 0.5);
		server.play("Owner uses an armor stand item", new PlayerInteractEvent(owner, new ItemStack(Material.ARMOR_STAND)));
		server.play("The armor stand spawns", new EntitySpawnEvent(world.add(stand)));
		server.play("Other hits the stand", new EntityDamageByEntityEvent(other, stand));
		server.play("Owner hits the stand", new EntityDamageByEntityEvent(owner, stand));
	}

	private void play (String what, Event event)
	{
		pluginManager.callEvent(event);
		report(what, event);
	}

	/**
	 * Prints whether the event was cancelled and every message that players were sent since.
	 */
	private void report (String what, Event event)
	{
		System.out.println(what + (event instanceof Cancellable cancellable ? (cancellable.isCancelled() ? ": cancelled" : ": not cancelled") : ""));
		for (StandInPlayer player : players)
		{
			for (String message : player.messages)
			{
				System.out.println("  to " + player.getName() + ": " + message);
			}
			player.messages.clear();
		}
	}
}
