// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit.inventory;

public interface PlayerInventory
{
	ItemStack getItemInMainHand ();

	ItemStack getItemInOffHand ();

	void setItemInMainHand (ItemStack item);

	void setItemInOffHand (ItemStack item);

	int getSize ();

	ItemStack getItem (int index);

	void setItem (int index, ItemStack item);
}
