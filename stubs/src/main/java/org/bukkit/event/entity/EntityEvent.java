// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public abstract class EntityEvent extends Event
{
	protected final Entity entity;

	public EntityEvent (Entity entity)
	{
		this.entity = entity;
	}

	public Entity getEntity ()
	{
		return entity;
	}
}
