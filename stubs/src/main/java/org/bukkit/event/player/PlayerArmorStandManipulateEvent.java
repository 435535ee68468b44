// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerArmorStandManipulateEvent extends PlayerEvent implements Cancellable
{
	private final ArmorStand armorStand;
	private boolean cancelled;

	@Override
	public boolean isCancelled ()
	{
		return cancelled;
	}

	@Override
	public void setCancelled (boolean cancel)
	{
		cancelled = cancel;
	}

	public PlayerArmorStandManipulateEvent (Player player, ArmorStand armorStand)
	{
		super(player);
		this.armorStand = armorStand;
	}

	public ArmorStand getRightClicked ()
	{
		return armorStand;
	}
}
