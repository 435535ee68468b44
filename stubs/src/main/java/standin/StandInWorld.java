// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StandInWorld implements World
{
	private final List<Entity> entities = new ArrayList<>();

	/**
	 * Adds an entity to the world, after the ones already there.
	 */
	public <T extends Entity> T add (T entity)
	{
		entities.add(entity);
		return entity;
	}

	@Override
	public List<Entity> getEntities ()
	{
		return new ArrayList<>(entities);
	}
}
