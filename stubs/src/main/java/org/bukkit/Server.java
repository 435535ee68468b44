// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server
{
	PluginManager getPluginManager ();

	Player getPlayer (UUID id);

	OfflinePlayer[] getOfflinePlayers ();

	List<World> getWorlds ();
}
