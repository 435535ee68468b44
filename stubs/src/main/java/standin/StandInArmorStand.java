// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import org.bukkit.World;
import org.bukkit.entity.ArmorStand;

public class StandInArmorStand extends StandInEntity implements ArmorStand
{
	public StandInArmorStand (World world, double x, double y, double z)
	{
		super(world, x, y, z);
	}
}
