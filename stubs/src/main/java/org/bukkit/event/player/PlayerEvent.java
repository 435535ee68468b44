// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public abstract class PlayerEvent extends Event
{
	protected final Player player;

	public PlayerEvent (Player player)
	{
		this.player = player;
	}

	public Player getPlayer ()
	{
		return player;
	}
}
