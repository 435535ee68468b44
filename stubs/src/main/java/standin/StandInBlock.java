// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInBlock implements Block
{
	private final World world;
	private final int x, y, z;

	public StandInBlock (World world, int x, int y, int z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public Location getLocation ()
	{
		return new Location(world, x, y, z);
	}
}
