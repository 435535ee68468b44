// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockIgniteEvent extends BlockEvent implements Cancellable
{
	private final Player player;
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

	public BlockIgniteEvent (Block block, Player player)
	{
		super(block);
		this.player = player;
	}

	/**
	 * Null when no player lit the block.
	 */
	public Player getPlayer ()
	{
		return player;
	}
}
