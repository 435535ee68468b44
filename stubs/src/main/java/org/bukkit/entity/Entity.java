// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity
{
	UUID getUniqueId ();

	Location getLocation ();
}
