// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageByEntityEvent extends EntityEvent implements Cancellable
{
	private final Entity damager;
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

	public EntityDamageByEntityEvent (Entity damager, Entity entity)
	{
		super(entity);
		this.damager = damager;
	}

	public Entity getDamager ()
	{
		return damager;
	}
}
