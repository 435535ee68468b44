// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntitySpawnEvent extends EntityEvent
{
	public EntitySpawnEvent (Entity entity)
	{
		super(entity);
	}
}
