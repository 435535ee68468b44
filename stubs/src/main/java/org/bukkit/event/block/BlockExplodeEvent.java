// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable
{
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

	public BlockExplodeEvent (Block block)
	{
		super(block);
	}
}
