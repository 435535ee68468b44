// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * 36 slots and two hands. An empty hand holds AIR of amount 0; an empty slot is null.
 */
public class StandInInventory implements PlayerInventory
{
	private final ItemStack[] slots = new ItemStack[36];
	private ItemStack mainHand = new ItemStack(Material.AIR, 0);
	private ItemStack offHand = new ItemStack(Material.AIR, 0);

	@Override
	public ItemStack getItemInMainHand ()
	{
		return mainHand;
	}

	@Override
	public ItemStack getItemInOffHand ()
	{
		return offHand;
	}

	@Override
	public void setItemInMainHand (ItemStack item)
	{
		mainHand = item;
	}

	@Override
	public void setItemInOffHand (ItemStack item)
	{
		offHand = item;
	}

	@Override
	public int getSize ()
	{
		return slots.length;
	}

	@Override
	public ItemStack getItem (int index)
	{
		return slots[index];
	}

	@Override
	public void setItem (int index, ItemStack item)
	{
		slots[index] = item;
	}
}
