// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/**
 * Any entity that is neither a player nor an armor stand, such as a mob.
 */
public class StandInEntity implements Entity
{
	private final UUID id = UUID.randomUUID();
	private final World world;
	private final double x, y, z;

	public StandInEntity (World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public UUID getUniqueId ()
	{
		return id;
	}

	@Override
	public Location getLocation ()
	{
		return new Location(world, x, y, z);
	}
}
