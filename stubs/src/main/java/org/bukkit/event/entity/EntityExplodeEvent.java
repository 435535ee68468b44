// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable
{
	private final Location location;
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

	public EntityExplodeEvent (Entity entity, Location location)
	{
		super(entity);
		this.location = location;
	}

	public Location getLocation ()
	{
		return location;
	}
}
