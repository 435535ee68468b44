// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer
{
	UUID getUniqueId ();

	String getName ();
}
