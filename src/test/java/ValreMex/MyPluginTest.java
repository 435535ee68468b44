package ValreMex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInArmorStand;
import standin.StandInBlock;
import standin.StandInEntity;
import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/**
 * Starts the plug-in as a server does, through the stand-in server, and sends it game events.
 */
class MyPluginTest
{
	/**
	 * start attaches the handler to this logger and stop removes it again, so handlers do not pile
	 * up across tests.
	 */
	private static final Logger LOGGER = Logger.getLogger("Minecraft");
	/**
	 * The refusal text every guard sends to a non-owner, whether the player hits, uses, breaks,
	 * damages or ignites.
	 */
	private static final String OTHERS = "That armor stand belongs to someone else.";
	/**
	 * JUnit's default lifecycle makes a new test instance per method, so this list starts empty in
	 * every test.
	 */
	private final List<String> log = new ArrayList<>();
	private final Handler handler = new Handler()
	{
		@Override
		public void publish (LogRecord record)
		{
			// getMessage gives the raw text without any formatting, so the assertions must match
			// the plug-in's exact strings, trailing spaces included.
			log.add(record.getMessage());
		}

		@Override
		public void flush ()
		{
		}

		@Override
		public void close ()
		{
		}
	};
	private StandInServer server;
	private StandInWorld world;
	private StandInPlayer owner, other, op;

	@BeforeEach
	void start () throws Exception
	{
		// The handler is attached before load so that the line logged during onEnable is caught.
		LOGGER.addHandler(handler);
		// The file is deleted before the plug-in opens it, so no claim from an earlier test
		// survives; the path is relative to the working directory.
		Files.deleteIfExists(Path.of("Tobrenna.db"));
		server = new StandInServer();
		world = server.addWorld();
		// The test class loader is used so that plugin.yml and the main class come from the test
		// class path.
		server.load(getClass().getClassLoader());
		// Each join fires a PlayerJoinEvent. The op is the only one given the debug stick, so it
		// starts out wielding it.
		owner = server.join(new StandInPlayer("Owner", false, world));
		other = server.join(new StandInPlayer("Other", false, world));
		op = server.join(new StandInPlayer("Op", true, world));
		// This drops the op's stick notice, so refused() can demand an exact one-message list.
		op.messages.clear();
	}

	@AfterEach
	void stop ()
	{
		LOGGER.removeHandler(handler);
	}

	/**
	 * Dispatch is synchronous, so every handler has run before the same event is returned for
	 * chaining.
	 */
	private <T extends Event> T call (T event)
	{
		server.getPluginManager().callEvent(event);
		return event;
	}

	private StandInArmorStand stand (double x, double y, double z)
	{
		// The stand is added to the world so the plug-in can find it when it scans world entities
		// near a block or blast.
		return world.add(new StandInArmorStand(world, x, y, z));
	}

	private StandInBlock block (int x, int y, int z)
	{
		// Blocks are never added to the world; they only give the plug-in a location.
		return new StandInBlock(world, x, y, z);
	}

	/**
	 * Places the stand as the game does: the item use, then the spawn. The pending stand and
	 * player in MyPlugin are static, so it first waits until any left by another test are stale.
	 */
	private StandInArmorStand place (StandInPlayer player, StandInArmorStand stand) throws InterruptedException
	{
		// 20 ms is more than the 10 ms pairing window that
		// useAndSpawnPairOnlyUnder10msApartInEitherOrder checks.
		Thread.sleep(20);
		call(new PlayerInteractEvent(player, new ItemStack(Material.ARMOR_STAND)));
		call(new EntitySpawnEvent(stand));
		return stand;
	}

	/**
	 * This matches the plug-in's key format: '#' followed by two lowercase hex digits per
	 * character, so "ab" gives "#6162" and a 36-character UUID string gives 73 characters.
	 */
	private static String hex (Object id)
	{
		StringBuilder hex = new StringBuilder("#");
		for (char c : id.toString().toCharArray())
		{
			hex.append(String.format("%02x", (int) c));
		}
		return hex.toString();
	}

	/**
	 * The player column of the stand's row in Tobrenna.db, or null with no row.
	 */
	private static String stored (StandInArmorStand stand) throws Exception
	{
		// A new connection is opened for each lookup, which needs the SQLite JDBC driver on the
		// test class path. The query fails if the armorstand table is missing.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:Tobrenna.db");
				PreparedStatement statement = connection.prepareStatement("select player from armorstand where stand=?"))
		{
			statement.setString(1, hex(stand.getUniqueId()));
			ResultSet data = statement.executeQuery();
			return data.next() ? data.getString(1) : null;
		}
	}

	/**
	 * The player must have received exactly this one message since the list was last cleared.
	 * Clearing it lets a later refusal in the same test be checked the same way.
	 */
	private static void refused (Cancellable event, StandInPlayer player, String message)
	{
		assertTrue(event.isCancelled());
		assertEquals(List.of("<ARMORSTANDPROTECT> " + message + " "), player.messages);
		player.messages.clear();
	}

	private static void emptyHands (StandInPlayer player)
	{
		// AIR of amount 0 matches StandInInventory's empty hands. For the op, this takes away the
		// debug stick it got on join.
		player.getInventory().setItemInMainHand(new ItemStack(Material.AIR, 0));
		player.getInventory().setItemInOffHand(new ItemStack(Material.AIR, 0));
	}

	private EntityDamageByEntityEvent hit (StandInPlayer player, StandInArmorStand stand)
	{
		return call(new EntityDamageByEntityEvent(player, stand));
	}

	@Test
	void enableLogsAndCreatesTable () throws Exception
	{
		assertTrue(log.contains("[ArmorStandProtect] Protects armor stands from theives.  "));
		// The lookup only returns null instead of throwing if onEnable created the table.
		assertNull(stored(stand(0, 64, 0)));
	}

	@Test
	void opIsGivenStickOnJoinOnce ()
	{
		StandInPlayer joined = server.join(new StandInPlayer("Joined", true, world));
		assertEquals(Material.DEBUG_STICK, joined.getInventory().getItemInMainHand().getType());
		assertEquals(List.of("<ARMORSTANDPROTECT> You have been given an OP Stick.  You will need it to perform your OP duties. "), joined.messages);
		// The stick is already in the main hand, so this second join must neither fill the off
		// hand nor send another message.
		call(new PlayerJoinEvent(joined));
		assertEquals(Material.AIR, joined.getInventory().getItemInOffHand().getType());
		assertEquals(1, joined.messages.size());
		// The owner is not an op, so its join gave it nothing.
		assertEquals(Material.AIR, owner.getInventory().getItemInMainHand().getType());
		assertTrue(owner.messages.isEmpty());
	}

	@Test
	void joinStickGoesToMainHandThenOffHandThenFirstEmptySlot ()
	{
		PlayerInventory inventory = op.getInventory();
		inventory.setItemInMainHand(new ItemStack(Material.STICK));
		// With the main hand busy, the stick lands in the off hand.
		call(new PlayerJoinEvent(op));
		assertEquals(Material.DEBUG_STICK, inventory.getItemInOffHand().getType());
		inventory.setItemInOffHand(new ItemStack(Material.ARMOR_STAND));
		inventory.setItem(0, new ItemStack(Material.STICK));
		// Both hands are now full and slot 0 is taken, so the first null slot, 1, gets the stick.
		call(new PlayerJoinEvent(op));
		assertEquals(Material.DEBUG_STICK, inventory.getItem(1).getType());
		// This overwrites the debug stick in slot 1 too, so the op holds none and has nowhere to
		// receive one.
		for (int slot = 0; slot < inventory.getSize(); slot ++)
		{
			inventory.setItem(slot, new ItemStack(Material.STICK));
		}
		call(new PlayerJoinEvent(op));
		assertTrue(log.contains("[ArmorStandProtect] Player 'Op' has no empty inventory slots to be given 'ItemStack{DEBUG_STICK x 1}'. "));
	}

	@Test
	void placingClaimsStandWithHexIds () throws Exception
	{
		StandInArmorStand stand = place(owner, stand(0, 64, 0));
		// The player column holds the owner's UUID in the same hex form as the stand key.
		assertEquals(hex(owner.getUniqueId()), stored(stand));
	}

	@Test
	void useAndSpawnPairOnlyUnder10msApartInEitherOrder () throws Exception
	{
		Thread.sleep(20);
		StandInArmorStand first = stand(0, 64, 0);
		// The spawn comes first and the use follows within a few milliseconds, so the two still
		// pair.
		call(new EntitySpawnEvent(first));
		call(new PlayerInteractEvent(owner, new ItemStack(Material.ARMOR_STAND)));
		assertEquals(hex(owner.getUniqueId()), stored(first));
		Thread.sleep(20);
		call(new PlayerInteractEvent(owner, new ItemStack(Material.ARMOR_STAND)));
		Thread.sleep(20);
		StandInArmorStand late = stand(1, 64, 0);
		// This spawn comes 20 ms after the use, so the stand stays unclaimed.
		call(new EntitySpawnEvent(late));
		assertNull(stored(late));
		StandInArmorStand early = stand(2, 64, 0);
		call(new EntitySpawnEvent(early));
		Thread.sleep(20);
		// This use comes 20 ms after the spawn, so again no claim is made.
		call(new PlayerInteractEvent(owner, new ItemStack(Material.ARMOR_STAND)));
		assertNull(stored(early));
	}

	@Test
	void deathReleasesStand () throws Exception
	{
		StandInArmorStand stand = place(owner, stand(0, 64, 0));
		call(new EntityDeathEvent(stand));
		assertNull(stored(stand));
		// With the row gone, a stranger's hit is allowed again.
		assertFalse(hit(other, stand).isCancelled());
	}

	@Test
	void onlyOwnerHitsOwnedStand () throws Exception
	{
		// A stand that was never claimed can be hit by anyone.
		assertFalse(hit(other, stand(5, 64, 5)).isCancelled());
		StandInArmorStand stand = place(owner, stand(0, 64, 0));
		assertFalse(hit(owner, stand).isCancelled());
		refused(hit(other, stand), other, OTHERS);
	}

	@Test
	void opPassesWithStickOrDebugStickInEitherHand () throws Exception
	{
		StandInArmorStand stand = place(owner, stand(0, 64, 0));
		for (Material stick : new Material[] {Material.STICK, Material.DEBUG_STICK})
		{
			// The hands are emptied first so each case tests one hand alone, since the op holds a
			// debug stick from joining.
			emptyHands(op);
			op.getInventory().setItemInMainHand(new ItemStack(stick));
			assertFalse(hit(op, stand).isCancelled());
			emptyHands(op);
			op.getInventory().setItemInOffHand(new ItemStack(stick));
			assertFalse(hit(op, stand).isCancelled());
		}
		emptyHands(op);
		refused(hit(op, stand), op, "You must be wielding your OP stick to destroy that armor stand.");
	}

	@Test
	void nonPlayerDamagerIsCancelledEvenOnUnownedStand ()
	{
		// A non-player damager is cancelled even on an unclaimed stand, unlike the player hit on
		// an unclaimed stand above.
		assertTrue(call(new EntityDamageByEntityEvent(new StandInEntity(world, 1, 64, 0), stand(0, 64, 0))).isCancelled());
	}

	@Test
	void onlyOwnerOrOpWithStickUsesOwnedStand () throws Exception
	{
		assertFalse(call(new PlayerArmorStandManipulateEvent(other, stand(5, 64, 5))).isCancelled());
		StandInArmorStand stand = place(owner, stand(0, 64, 0));
		assertFalse(call(new PlayerArmorStandManipulateEvent(owner, stand)).isCancelled());
		// The op passes here only because it still holds its join debug stick.
		assertFalse(call(new PlayerArmorStandManipulateEvent(op, stand)).isCancelled());
		refused(call(new PlayerArmorStandManipulateEvent(other, stand)), other, OTHERS);
		emptyHands(op);
		refused(call(new PlayerArmorStandManipulateEvent(op, stand)), op, "You must be wielding your OP stick to touch that armor stand.");
	}

	@Test
	void breakingBlockUnderOrInOwnedStandIsGuarded () throws Exception
	{
		// A stand at (0.5, 64, 0.5) occupies block (0, 64, 0) and rests on block (0, 63, 0).
		place(owner, stand(0.5, 64, 0.5));
		refused(call(new BlockBreakEvent(block(0, 63, 0), other)), other, OTHERS);
		refused(call(new BlockBreakEvent(block(0, 64, 0), other)), other, OTHERS);
		// Two blocks below the stand is out of the guarded range.
		assertFalse(call(new BlockBreakEvent(block(0, 62, 0), other)).isCancelled());
		assertFalse(call(new BlockBreakEvent(block(0, 63, 0), owner)).isCancelled());
		assertFalse(call(new BlockBreakEvent(block(0, 63, 0), op)).isCancelled());
		emptyHands(op);
		refused(call(new BlockBreakEvent(block(0, 63, 0), op)), op, "You must be wielding your OP stick to move that armor stand.");
	}

	@Test
	void damagingBlockUnderOwnedStandIsGuarded () throws Exception
	{
		place(owner, stand(0.5, 64, 0.5));
		refused(call(new BlockDamageEvent(block(0, 63, 0), other)), other, OTHERS);
		assertFalse(call(new BlockDamageEvent(block(0, 63, 0), owner)).isCancelled());
		emptyHands(op);
		refused(call(new BlockDamageEvent(block(0, 63, 0), op)), op, "You must be wielding your OP stick to move that armor stand.");
	}

	@Test
	void ignitionAtOwnedStandIsCancelled () throws Exception
	{
		place(owner, stand(0.5, 64, 0.5));
		// This unowned stand stands over block (10, 63, 0) and serves as the contrast case on the
		// last line.
		stand(10.5, 64, 0.5);
		refused(call(new BlockIgniteEvent(block(0, 63, 0), other)), other, OTHERS);
		emptyHands(op);
		refused(call(new BlockIgniteEvent(block(0, 63, 0), op)), op, "You must be wielding your OP stick to burn that armor stand.");
		// A fire with no player under an owned stand is still cancelled; there is no one to
		// message.
		assertTrue(call(new BlockIgniteEvent(block(0, 63, 0), null)).isCancelled());
		assertFalse(call(new BlockIgniteEvent(block(10, 63, 0), null)).isCancelled());
	}

	@Test
	void blockExplosionUnderAnEntityIsCancelled ()
	{
		// This is a plain entity, not a stand, standing on block (3, 64, 3).
		world.add(new StandInEntity(world, 3, 65, 3));
		assertTrue(call(new BlockExplodeEvent(block(3, 64, 3))).isCancelled());
		assertFalse(call(new BlockExplodeEvent(block(3, 63, 3))).isCancelled());
		// An unclaimed stand also blocks the explosion of the block beneath it, so no ownership is
		// needed.
		stand(5.5, 65, 5.5);
		assertTrue(call(new BlockExplodeEvent(block(5, 64, 5))).isCancelled());
	}

	@Test
	void entityExplosionIsCancelledByOwnedStandAboveIt () throws Exception
	{
		StandInEntity creeper = world.add(new StandInEntity(world, 0.5, 64, 0.5));
		Location blast = new Location(world, 0.5, 64, 0.5);
		// The only owned stand is far away, so this blast goes through.
		place(owner, stand(60, 64, 60));
		assertFalse(call(new EntityExplodeEvent(creeper, blast)).isCancelled());
		// The event's location must be left at y 64 after the handlers ran.
		assertEquals(64, blast.getY());
		stand(0.2, 65, 0.2);
		// An unowned stand occupies the block above the blast first, so the owned one is not the
		// only stand there when the cancel is checked.
		place(owner, stand(0.5, 65, 0.5));
		assertTrue(call(new EntityExplodeEvent(creeper, blast)).isCancelled());
	}
}
