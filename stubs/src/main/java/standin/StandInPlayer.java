// Stand-in for the Bukkit server API: part of a small stand-in server, not a real server.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class StandInPlayer extends StandInEntity implements Player
{
	private final String name;
	private final boolean op;
	private final StandInInventory inventory = new StandInInventory();
	/** What the player was sent, oldest first. */
	public final List<String> messages = new ArrayList<>();

	public StandInPlayer (String name, boolean op, World world)
	{
		super(world, 0, 0, 0);
		this.name = name;
		this.op = op;
	}

	@Override
	public String getName ()
	{
		return name;
	}

	@Override
	public boolean isOp ()
	{
		return op;
	}

	@Override
	public StandInInventory getInventory ()
	{
		return inventory;
	}

	@Override
	public void sendMessage (String message)
	{
		messages.add(message);
	}

	@Override
	public void updateInventory ()
	{
	}
}
