// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin
{
	PluginDescriptionFile getDescription ();

	Server getServer ();

	void onEnable ();
}
