// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block
{
	Location getLocation ();
}
