// Stand-in for the Bukkit server API: only what MyPlugin and the stand-in server call, not the real API.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private PluginDescriptionFile description;

	public JavaPlugin ()
	{
	}

	/**
	 * The server hands the plug-in its server and description before it calls onEnable.
	 */
	public final void init (Server server, PluginDescriptionFile description)
	{
		this.server = server;
		this.description = description;
	}

	@Override
	public final PluginDescriptionFile getDescription ()
	{
		return description;
	}

	@Override
	public final Server getServer ()
	{
		return server;
	}

	@Override
	public void onEnable ()
	{
	}
}
