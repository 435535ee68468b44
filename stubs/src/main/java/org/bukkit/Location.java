// Stand-in for the Bukkit server API: only what MyPlugin calls, not the real API.
package org.bukkit;

/**
 * Keeps no yaw or pitch and allows only y to change, whereas Bukkit's Location also holds yaw and
 * pitch and has setters for x and z.
 */
public class Location implements Cloneable
{
	private final World world;
	private final double x;
	private double y;
	private final double z;

	public Location (World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld ()
	{
		return world;
	}

	public double getY ()
	{
		return y;
	}

	public void setY (double y)
	{
		this.y = y;
	}

	public int getBlockX ()
	{
		return (int) Math.floor(x);
	}

	public int getBlockY ()
	{
		return (int) Math.floor(y);
	}

	public int getBlockZ ()
	{
		return (int) Math.floor(z);
	}

	@Override
	public Location clone ()
	{
		return new Location(world, x, y, z);
	}
}
