// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent
{
	public PlayerJoinEvent (Player player)
	{
		super(player);
	}
}
