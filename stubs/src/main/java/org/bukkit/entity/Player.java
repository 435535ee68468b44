// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, OfflinePlayer
{
	boolean isOp ();

	PlayerInventory getInventory ();

	void sendMessage (String message);

	void updateInventory ();
}
