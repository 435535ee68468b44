// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public interface World
{
	List<Entity> getEntities ();
}
