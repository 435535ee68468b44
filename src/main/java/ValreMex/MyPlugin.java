/*
 * Guards armor stands on a Bukkit server by recording who placed each one in an SQLite table and
 * cancelling events that would let anyone else hit, use, undermine, burn or blow them up.
 * Ownership is learned by pairing two events, an armor stand spawning and a player interacting
 * while holding an armor stand item, which are linked through static fields and accepted only when
 * their timestamps lie within 10 milliseconds. Each ownership operation opens a fresh connection,
 * runs one statement with hex-encoded UUID strings, and closes it. Failures are logged and become
 * null results rather than exceptions. Operators may override protection only while holding a
 * stick or the debug stick, and they receive a debug stick on joining if they have none.
 */
package ValreMex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandExecutor;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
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
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MyPlugin 
		extends JavaPlugin
		implements Listener, CommandExecutor
{
	/**
	 * Material given to operators on join and accepted by opStick as the override tool, alongside
	 * a plain stick.
	 */
	private static final Material OP_STICK = Material.DEBUG_STICK;
	/**
	 * SQLite file name placed in the JDBC URL; it is a relative path, so it resolves against the
	 * server's working directory.
	 */
	private static final String DB_NAME = "Tobrenna.db";
	/**
	 * Set in onEnable; every log call in this class dereferences it, so no handler or helper may
	 * run before onEnable.
	 */
	private static Logger logger = null;
	/**
	 * Pending spawn half of an ownership pairing, with its time on the next line. It is written by
	 * entitySpawnEventHandler and cleared by checkArmorStand after a successful claim. A time of 0
	 * means no pending spawn.
	 */
	private static UUID armorStandId = null;
	private static long armorStandIdTime = 0L;
	/**
	 * Pending player half of the pairing, with its time on the next line. It is written by
	 * playerInteractEventHandler and matched against the spawn half in checkArmorStand.
	 */
	private static Player armorStandPlayer = null;
	private static long armorStandPlayerTime = 0L;
	/**
	 * Holds the plugin's description; only its name is used, as the bracketed prefix of every log
	 * line.
	 */
	private static PluginDescriptionFile pdfFile = null;

	@Override
	public void onEnable () 
	{
		// Must be assigned first, because the error logging in sqlInit reads the plugin name from
		// it.
		pdfFile = this.getDescription();
		// Registers this instance so that all of its @EventHandler methods receive events.
		this.getServer().getPluginManager().registerEvents(this, this);
		logger = Logger.getLogger("Minecraft");
		logger.info("[" + pdfFile.getName() + "] Protects armor stands from theives.  ");
		// Creates the armorstand table before any handler queries it. A failure is only logged, so
		// the plugin still enables.
		sqlInit(DB_NAME);
		
	}
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void playerJoin(PlayerJoinEvent event)
	{
		// Operators with no debug stick anywhere in their inventory get one; non-operators are
		// ignored.
		Player player = event.getPlayer();
		
		if (player.isOp())
		{
			if ( ! playerHasItem (player, OP_STICK))
			{
				giveStick(player);
			}
		}
	}
	
	/**
	 * Returns true if either hand holds a plain stick or the debug stick. The checks run main
	 * hand, then off hand, then the same two for OP_STICK, and stop at the first match. Every
	 * protection handler uses this as the operator override.
	 */
	private boolean opStick (Player player)
	{
		boolean stick = false;
		
		if (player.getInventory().getItemInMainHand().getType().equals(Material.STICK)) {
			stick = true;
		} else
			if (player.getInventory().getItemInOffHand().getType().equals(Material.STICK)) {
				stick = true;
			} else
				if (player.getInventory().getItemInMainHand().getType().equals(OP_STICK)) {
					stick = true;
				} else
					if (player.getInventory().getItemInOffHand().getType().equals(OP_STICK)) {
						stick = true;
					}
		
		return(stick);
	}
	
	/**
	 * Checks both hands first, then every inventory slot from getSize() - 1 down to 0, skipping
	 * null slots, and returns on the first matching material. For example, a debug stick in slot 5
	 * is found once the scan has walked down from the last index to 5.
	 */
	private boolean playerHasItem (Player player, Material material)
	{
		PlayerInventory inventory = player.getInventory();
		Material inventoryMaterial;
		int inventoryIx;
		
		if (inventory.getItemInMainHand().getType().equals(material)) {return(true);};
		if (inventory.getItemInOffHand().getType().equals(material)) {return(true);};
		
		for (inventoryIx = inventory.getSize() - 1; inventoryIx >= 0; inventoryIx --)
		{
			if (inventory.getItem(inventoryIx) != null)
			{
				inventoryMaterial = inventory.getItem(inventoryIx).getType();
				if (inventoryMaterial == material)
				{
					return(true);
				}
			}
		}
		
		return(false);
	}
	
	private void giveStick (Player player)
	{
		// A single debug stick; giveItemToPlayer decides where it goes. The message and log entry
		// below are sent even if no empty slot was found.
		ItemStack item = new ItemStack(OP_STICK);
		
		giveItemToPlayer (player, item);
		player.sendMessage("<ARMORSTANDPROTECT> You have been given an OP Stick.  You will need it to perform your OP duties. ");
		logger.info("[" + pdfFile.getName() + "] OP player '" + player.getName() + "' was given an OP Stick. ");
	}
	
	/**
	 * Places the item in the main hand if that stack's amount is 0, otherwise in the off hand if
	 * it is empty, otherwise in the first null slot scanning up from index 0.
	 */
	private void giveItemToPlayer (Player player, ItemStack item)
	{
		PlayerInventory inventory = player.getInventory();
		
		if (inventory.getItemInMainHand().getAmount() == 0)
		{
			inventory.setItemInMainHand(item);
			// updateInventory pushes the change to the client so the new item shows at once.
			player.updateInventory();
		} else
			if (inventory.getItemInOffHand().getAmount() == 0)
			{
				inventory.setItemInOffHand(item);
				player.updateInventory();
			} else
			{
				boolean searching = true;
				int invIx = 0;
				
				while (searching)
				{
					// Reaching getSize() ends the search with a warning, and the item is not
					// given.
					if (invIx >= inventory.getSize())
					{
						logger.warning("[" + pdfFile.getName() + "] Player '" + player.getName() + "' has no empty inventory slots to be given '" + item.toString() + "'. ");
						searching = false;
					} else
						if (inventory.getItem(invIx) == null)
						{
							inventory.setItem(invIx, item);
							player.updateInventory();
							searching = false;
						}
					// Also runs after a slot is filled, but searching is already false by then, so
					// the loop exits.
					invIx ++;
				}
			}
	}
	
	/**
	 * Looks up a player name by UUID. An online player's non-empty name is used first; otherwise
	 * the offline player list is scanned in order and the name of the first UUID match is taken.
	 * Returns null when neither source knows the UUID or the matching offline entry has no name.
	 */
	private String getPlayerNameFromUuid (UUID uuid)
	{
		String name = null;
		OfflinePlayer[] offlinePlayers;
		int playerIndex;
		
		if (getServer().getPlayer(uuid) != null)
		{
			if (getServer().getPlayer(uuid).getName() != null)
			{
				if (getServer().getPlayer(uuid).getName().length() > 0)
				{
					name = getServer().getPlayer(uuid).getName();
				}
			}
		}
		
		offlinePlayers = getServer().getOfflinePlayers();
		
		playerIndex = 0;
		if (name == null)
		{			
			// The loop condition stops as soon as a name is set, so later entries are not read.
			for (playerIndex = 0; (playerIndex < offlinePlayers.length) && (name == null); playerIndex ++)
			{
				if (offlinePlayers[playerIndex].getUniqueId().equals(uuid))
				{
					name = offlinePlayers[playerIndex].getName();
				}
			}		
		} else
		{
			if (name.length() == 0)
			{			
				for (playerIndex = 0; (playerIndex < offlinePlayers.length) && (name == null); playerIndex ++)
				{
					if (offlinePlayers[playerIndex].getUniqueId().equals(uuid))
					{
						name = offlinePlayers[playerIndex].getName();
					}
				}
			}
		}
		
		return (name);
	}

	/**
	 * Converts each char to Integer.toHexString of its code, with no padding, after a leading '#'.
	 * For example, "a-1" gives "#" + "61" + "2d" + "31" = "#612d31". UUID strings contain only hex
	 * digits and '-', and each of these encodes to exactly two digits, which hexDecode relies on.
	 */
	private static String hexEncode (String textValue)
	{
		char[] chars = textValue.toCharArray();
		int ix;
		String hex = "#";
		
		ix = 0;
		while (ix < chars.length)
		{
			try
			{
				hex += Integer.toHexString(chars[ix]);
				ix ++;
			} catch (Exception oops)
			{
				// Returns a fixed marker instead of a partial encoding if conversion throws.
				return("#00");
			}
		}
		
		return(hex);
	}
	
	/**
	 * Reverses hexEncode by reading two hex digits at a time after the leading '#'; for example,
	 * "#612d31" gives "a-1". Input without '#' yields an empty string. Any substring or parse
	 * failure, such as an odd number of digits, yields a single space.
	 */
	private static String hexDecode (String hexValue)
	{
		String textValue = "";
		int ix;
		
		if (hexValue.startsWith("#"))
		{
			ix = 1;
			while (ix < hexValue.length())
			{
				try
				{
					// Pairs are read at a fixed width of two digits, so only text whose chars each
					// encoded to two hex digits decodes back unchanged.
					textValue += (char) Integer.parseInt(hexValue.substring(ix, (ix + 2)), 16);
					ix += 2;
				} catch (Exception oops)
				{
					return(" ");
				}
			}
		}
		
		return (textValue);
	}

	/**
	 * Ensures the two-column armorstand table exists; both columns hold hexEncode output. The
	 * finally block closes the connection even when preparation fails.
	 */
	private void sqlInit (String dbName)
	{
		Connection connection = sqlOpen(dbName);
		PreparedStatement statement = null;
		
		try 
		{	
			statement = connection.prepareStatement("create table if not exists armorstand (stand varchar(255), player varchar(255));  "
					);
			// sqlUpdate logs its own SQL errors, so only failures in prepareStatement reach the
			// catch below. A null connection from sqlOpen surfaces there as a
			// NullPointerException.
			sqlUpdate (connection, statement);
			
		} catch (Exception oops)
		{
			logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		} finally
		{
			sqlClose(connection);
		}
	}
	
	/**
	 * Loads the SQLite JDBC driver by class name and opens a connection to the named file. On any
	 * failure it logs and returns null, so callers must expect null; sqlClose ignores a null
	 * connection.
	 */
	private Connection sqlOpen (String dbName)
	{
		Connection connection = null;

		try
		{
			Class.forName("org.sqlite.JDBC");
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbName);
		} catch (ClassNotFoundException oops)
		{
			logger.severe("[" + pdfFile.getName() + "] You need the SQLite JBDC library.  DuckDuckGo it. ");
			oops.printStackTrace(System.err);			
		} catch (SQLException oops)
		{
			logger.severe("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
		} catch (Exception oops)
		{
			logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		}
		
		return (connection);
	}
	
	/**
	 * Runs the query and returns its ResultSet, or null after logging if execution fails. The
	 * statement and connection stay open and remain the caller's to close.
	 */
	private ResultSet sqlQuery (Connection connection, PreparedStatement statement)
	{
		ResultSet data = null;
		
		try
		{
			data = statement.executeQuery();
		} catch (SQLException oops)
		{
			logger.severe("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
		} catch (Exception oops)
		{
			logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		}
		
		return (data);
	}
	
	/**
	 * Executes a statement that changes data or schema, logging and swallowing any exception, so
	 * callers cannot tell success from failure.
	 */
	private void sqlUpdate (Connection connection, PreparedStatement statement)
	{
		try
		{
			statement.executeUpdate();
		} catch (SQLException oops)
		{
			logger.severe("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
		} catch (Exception oops)
		{
			logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		}
		
		return;
	}
	
	/**
	 * Null-tolerant close used in every finally block; errors on close are logged, not thrown.
	 */
	private void sqlClose (Connection connection)
	{
		if (connection != null)
		{
			try 
			{
				connection.close();
			} catch (SQLException oops)
			{
				logger.severe("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
				oops.printStackTrace();
			} catch (Exception oops)
			{
				logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
				oops.printStackTrace(System.err);
			}
		}
	}
	
	/**
	 * Inserts one row mapping the hex-encoded stand UUID to the hex-encoded player UUID. Because
	 * sqlUpdate swallows execution errors, the catch here only sees failures while preparing or
	 * binding.
	 */
	private void claimArmorStand (UUID armorStandId, UUID playerId)
	{
		Connection connection = sqlOpen(DB_NAME);
		PreparedStatement statement;
			
		try
		{
			statement = connection.prepareStatement("insert into armorstand values(?, ?); "
					);
			statement.setString(1, hexEncode(armorStandId.toString()));
			statement.setString(2, hexEncode(playerId.toString()));
			sqlUpdate(connection, statement);
		} catch (SQLException oops)
		{
			// Error code 19 is dropped silently; any other code is logged with its stack trace.
			if (oops.getErrorCode() == 19)
			{
				// Exists already.
			} else
			{
				logger.severe("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
				oops.printStackTrace();
			}
		} catch (Exception oops)
		{
			logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		} finally
		{
			sqlClose(connection);
		}
		
		return;
	}
	
	/**
	 * Returns the owner UUID from the first matching row, or null when there is no row or any step
	 * fails. Every protection handler treats null as unowned and lets the action proceed.
	 */
	private UUID getArmorStandOwner (UUID armorStandId)
	{
		UUID ownerPlayerId = null;
		Connection connection = sqlOpen(DB_NAME);
		PreparedStatement statement;
		
		try
		{
			statement = connection.prepareStatement("select * from armorstand where stand=?; "
					);
			statement.setString(1, hexEncode(armorStandId.toString()));
			ResultSet data = sqlQuery(connection, statement);
		
			// A null ResultSet from sqlQuery throws here and is caught by the generic handler,
			// which leaves the result null.
			if (data.next())
			{
				// The player column is decoded back to UUID text before parsing. A malformed value
				// makes fromString throw, which also ends in null.
				ownerPlayerId = UUID.fromString(hexDecode(data.getString("player")));
			}
		} catch (SQLException oops)
		{
			logger.severe("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
		} catch (Exception oops)
		{
			logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		} finally
		{
			sqlClose(connection);
		}
		
		return(ownerPlayerId);
	}
	
	/**
	 * Deletes every row for the stand. It calls executeUpdate directly, so SQL errors reach and
	 * are logged by its own catch.
	 */
	private void releaseArmorStand (UUID armorStandId)
	{
		Connection connection = sqlOpen(DB_NAME);
		PreparedStatement statement;
		
		try
		{
			statement = connection.prepareStatement("delete from armorstand where stand=?; "
					);
			statement.setString(1, hexEncode(armorStandId.toString()));
			statement.executeUpdate();
		} catch (SQLException oops)
		{
			logger.severe("[" + pdfFile.getName() + "] SQL Exception: '" + oops.getErrorCode() + "'. ");
			oops.printStackTrace();
		} catch (Exception oops)
		{
			logger.severe("[" + pdfFile.getName() + "] Exception: '" + oops.getMessage() + "'. ");
			oops.printStackTrace(System.err);
		} finally
		{
			sqlClose(connection);
		}
	}
	
	/**
	 * At MONITOR priority this runs after listeners of lower priorities. Every armor stand spawn
	 * stores its id and time, then tries to complete the pairing.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void entitySpawnEventHandler (EntitySpawnEvent event)
	{
		 Entity entity = event.getEntity();
		 ArmorStand armorStand;
		 
		 if (entity instanceof ArmorStand)
		 {
			 armorStand = (ArmorStand) entity;
			 if (armorStand != null)
			 {
				 armorStandId = armorStand.getUniqueId();
				 armorStandIdTime = System.currentTimeMillis();
				 
				 checkArmorStand ();
			 }
		 }
	}
	
	/**
	 * Any interaction with an armor stand item in hand records the player and time, whether or not
	 * a stand results. A spawn within the window then completes the claim.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void playerInteractEventHandler (PlayerInteractEvent event)
	{
		ItemStack item;
		Material material;
		
		if (event.getItem() != null)
		{
			item = event.getItem();
			material = item.getType();
			
			if (material.equals(Material.ARMOR_STAND))
			{
				armorStandPlayer = event.getPlayer();
				armorStandPlayerTime = System.currentTimeMillis();
				
				checkArmorStand ();
			}
		}
	}
	
	// Pairs a freshly spawned armor stand with the player who used an armor stand item at nearly the same moment.
	private void checkArmorStand ()
	{
		long diff;
		
		// Both halves must be present; a zero time or a null field means that side has not been
		// seen since the last claim.
		if ((armorStandIdTime > 0L) && (armorStandPlayerTime > 0L))
		{
			if ((armorStandPlayer != null) && (armorStandId != null))
			{
				// Taking the absolute value makes the order irrelevant, so either event may arrive
				// first. For example, a spawn at 1000 ms and an interact at 1004 ms give diff 4,
				// which claims the stand. Times of 1000 and 1015 give 15, so nothing is claimed
				// and both halves wait to be overwritten by later events.
				diff = Math.abs (armorStandIdTime - armorStandPlayerTime);
				if (diff < 10L)
				{
					claimArmorStand(armorStandId, armorStandPlayer.getUniqueId());
					
					// Clearing all four fields stops the same spawn or player from being paired a
					// second time.
					armorStandId = null;
					armorStandIdTime = 0L;
					armorStandPlayer = null;
					armorStandPlayerTime = 0L;
				}
			}
		}
	}
	
	/**
	 * A dead armor stand's row is deleted, so its UUID no longer counts as owned.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void entityDeathEventHandler (EntityDeathEvent event)
	{
		LivingEntity entity = event.getEntity();
		
		if (entity instanceof ArmorStand)
		{
			releaseArmorStand(entity.getUniqueId());
		}
		return;
	}
	
	/**
	 * Decides whether a player may hit an armor stand. Unowned stands and the owner pass, an
	 * operator passes only while opStick is true, and anyone else is cancelled with a message.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void entityDamageByEntityEventHandler (EntityDamageByEntityEvent event)
	{
		Entity entity;
		Entity damager;
		Player eventPlayer;
		ArmorStand armorStand;
		UUID ownerId;
		
		// An event already cancelled by another listener is left alone, and no database lookup is
		// made.
		if (! event.isCancelled())
		{
			entity = event.getEntity();
			if (entity instanceof ArmorStand)
			{
				armorStand = (ArmorStand) entity;
				
				damager = event.getDamager();
				if (damager instanceof Player)
				{
					eventPlayer = (Player) damager;
					ownerId = null;
					
					if (armorStand != null)
					{
						ownerId = getArmorStandOwner(armorStand.getUniqueId());
						
						if (ownerId == null)
						{
							// Allow it.
						} else
						{
							if (eventPlayer.getUniqueId().equals(ownerId))
							{
								// The player owns the armor stand.
							} else
							{
								if (eventPlayer.isOp())
								{
									if (opStick(eventPlayer))
									{
										// Op who is wielding his stick.
									} else
									{
										event.setCancelled(true);
										eventPlayer.sendMessage("<ARMORSTANDPROTECT> You must be wielding your OP stick to destroy that armor stand. ");
									}
								} else
								{
									event.setCancelled(true);
									eventPlayer.sendMessage("<ARMORSTANDPROTECT> That armor stand belongs to someone else. ");
								}
							}
						}
					}
				} else
				{
					// Damage from anything that is not a player, such as a mob or a projectile
					// entity, is cancelled here before any ownership check.
					event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Applies the same rules as damage to a player manipulating a stand, such as taking or placing
	 * items on it. The refusal message depends on whether the player is an operator without the
	 * stick.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void	playerArmorStandManipulateEventHandler (PlayerArmorStandManipulateEvent event)
	{
		ArmorStand armorStand;
		UUID armorStandOwnerId;
		boolean worthy = false;
		
		if (! event.isCancelled())
		{
			armorStand = event.getRightClicked();
			armorStandOwnerId = getArmorStandOwner (armorStand.getUniqueId());
			
			if (armorStandOwnerId == null)
			{
				// Allow it.
			} else
			{
				if (event.getPlayer().getUniqueId().equals(armorStandOwnerId))
				{
					// The player owns the armor stand.
				} else
				{
					if (event.getPlayer().isOp())
					{
						if (opStick(event.getPlayer()))
						{
							// Only an operator with opStick true is worthy; for a non-owner, every
							// other case is cancelled.
							worthy = true;
						}
					}
					
					if (worthy)
					{
						
					} else
					{
						event.setCancelled(true);
						if (event.getPlayer().isOp())
						{
							event.getPlayer().sendMessage("<ARMORSTANDPROTECT> You must be wielding your OP stick to touch that armor stand. ");
						} else
						{
							event.getPlayer().sendMessage("<ARMORSTANDPROTECT> That armor stand belongs to someone else. ");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Protects a stand standing in the broken block or in the block directly above it. For
	 * example, breaking the block at (10, 64, -3) checks stands whose block coordinates are (10,
	 * 64, -3) or (10, 65, -3).
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockBreakEventHandler (BlockBreakEvent event)
	{
		List<Entity> entities;
		Entity entity;
		ArmorStand armorStand;
		Location blockLocation;
		UUID armorStandOwnerId;
		Location newLocation;
		boolean protect;
		int entityIx;
		
		if (! event.isCancelled())
		{
			protect = false;
			blockLocation = event.getBlock().getLocation();
			// Every entity in the world is scanned, so the cost grows with the world's entity
			// count rather than with distance.
			entities = blockLocation.getWorld().getEntities();
			
			// Built from the integer block coordinates, so getBlockX, getBlockY and getBlockZ on
			// it give exactly the block above.
			newLocation = new Location (blockLocation.getWorld(), 
					blockLocation.getBlockX(), (blockLocation.getBlockY() + 1), blockLocation.getBlockZ());
			
			for (entityIx  = 0; entityIx < entities.size(); entityIx ++)
			{
				entity = entities.get(entityIx);
				
				if (entity instanceof ArmorStand)
				{
					armorStand = (ArmorStand) entity;
					
					if (
							(
							(armorStand.getLocation().getBlockX() == newLocation.getBlockX())
							&&
							(armorStand.getLocation().getBlockY() == newLocation.getBlockY())
							&&
							(armorStand.getLocation().getBlockZ() == newLocation.getBlockZ())
							)
							||
							(
							(
							(armorStand.getLocation().getBlockX() == blockLocation.getBlockX())
							&&
							(armorStand.getLocation().getBlockY() == blockLocation.getBlockY())
							&&
							(armorStand.getLocation().getBlockZ() == blockLocation.getBlockZ())
							)
							)
							)
					{
						// Makes one database query per matching stand. Any stand owned by someone
						// else sets protect, and later stands cannot clear it.
						armorStandOwnerId = getArmorStandOwner(armorStand.getUniqueId());
						if (event.getPlayer() == null)
						{
							if (armorStandOwnerId == null)
							{
								// Totally allow it.
							} else
							{
								protect = true;
							}
						} else
							if (armorStandOwnerId == null)
							{
								// Allow it.
							} else
								if (event.getPlayer().getUniqueId().equals(armorStandOwnerId))
								{
									// The player owns the armor stand.
								} else
									{
										protect = true;
									}
					}
				}
			}
			
			// The operator override is checked once for all matched stands, so an operator with
			// opStick true proceeds even when several protected stands are involved.
			if (protect)
			{
				if (event.getPlayer().isOp())
				{
					if (opStick(event.getPlayer()))
					{
						// Allow it.
					} else
					{
						event.getPlayer().sendMessage("<ARMORSTANDPROTECT> You must be wielding your OP stick to move that armor stand. ");
						event.setCancelled(true);
					}
				} else
				{
					event.getPlayer().sendMessage("<ARMORSTANDPROTECT> That armor stand belongs to someone else. ");
					event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Uses the same check as blockBreakEventHandler, but runs when a player starts damaging a
	 * block, so mining is refused before the block breaks.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockDamageEventHandler (BlockDamageEvent event)
	{
		List<Entity> entities;
		Entity entity;
		ArmorStand armorStand;
		Location blockLocation;
		UUID armorStandOwnerId;
		Location newLocation;
		boolean protect;
		int entityIx;
		
		if (! event.isCancelled())
		{
			protect = false;
			blockLocation = event.getBlock().getLocation();
			entities = blockLocation.getWorld().getEntities();
			
			newLocation = new Location (blockLocation.getWorld(), 
					blockLocation.getBlockX(), (blockLocation.getBlockY() + 1), blockLocation.getBlockZ());
			
			for (entityIx  = 0; entityIx < entities.size(); entityIx ++)
			{
				entity = entities.get(entityIx);
				
				if (entity instanceof ArmorStand)
				{
					armorStand = (ArmorStand) entity;
					
					if (
							(
							(armorStand.getLocation().getBlockX() == newLocation.getBlockX())
							&&
							(armorStand.getLocation().getBlockY() == newLocation.getBlockY())
							&&
							(armorStand.getLocation().getBlockZ() == newLocation.getBlockZ())
							)
							||
							(
							(
							(armorStand.getLocation().getBlockX() == blockLocation.getBlockX())
							&&
							(armorStand.getLocation().getBlockY() == blockLocation.getBlockY())
							&&
							(armorStand.getLocation().getBlockZ() == blockLocation.getBlockZ())
							)
							)
							)
					{
						armorStandOwnerId = getArmorStandOwner(armorStand.getUniqueId());
						if (event.getPlayer() == null)
						{
							if (armorStandOwnerId == null)
							{
								// Totally allow it.
							} else
							{
								protect = true;
							}
						} else
							if (armorStandOwnerId == null)
							{
								// Allow it.
							} else
								if (event.getPlayer().getUniqueId().equals(armorStandOwnerId))
								{
									// The player owns the armor stand.
								} else
									{
										protect = true;
									}
					}
				}
			}
			
			if (protect)
			{
				if (event.getPlayer().isOp())
				{
					if (opStick(event.getPlayer()))
					{
						// Allow it.
					} else
					{
						event.getPlayer().sendMessage("<ARMORSTANDPROTECT> You must be wielding your OP stick to move that armor stand. ");
						event.setCancelled(true);
					}
				} else
				{
					event.getPlayer().sendMessage("<ARMORSTANDPROTECT> That armor stand belongs to someone else. ");
					event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Uses the same coordinate and ownership check as block breaking, for a block catching fire.
	 * event.getPlayer() is null for fire not lit by a player.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockIgniteEventHandler (BlockIgniteEvent event)
	{
		List<Entity> entities;
		Entity entity;
		ArmorStand armorStand;
		Location blockLocation;
		UUID armorStandOwnerId;
		Location newLocation;
		boolean protect;
		int entityIx;
		
		if (! event.isCancelled())
		{
			protect = false;
			blockLocation = event.getBlock().getLocation();
			entities = blockLocation.getWorld().getEntities();
			
			newLocation = new Location (blockLocation.getWorld(), 
					blockLocation.getBlockX(), (blockLocation.getBlockY() + 1), blockLocation.getBlockZ());
			
			for (entityIx  = 0; entityIx < entities.size(); entityIx ++)
			{
				entity = entities.get(entityIx);
				
				if (entity instanceof ArmorStand)
				{
					armorStand = (ArmorStand) entity;
					
					if (
							(
							(armorStand.getLocation().getBlockX() == newLocation.getBlockX())
							&&
							(armorStand.getLocation().getBlockY() == newLocation.getBlockY())
							&&
							(armorStand.getLocation().getBlockZ() == newLocation.getBlockZ())
							)
							||
							(
							(
							(armorStand.getLocation().getBlockX() == blockLocation.getBlockX())
							&&
							(armorStand.getLocation().getBlockY() == blockLocation.getBlockY())
							&&
							(armorStand.getLocation().getBlockZ() == blockLocation.getBlockZ())
							)
							)
							)
					{
						armorStandOwnerId = getArmorStandOwner(armorStand.getUniqueId());
						// With no player, any owned stand sets protect, since there is no player
						// whose UUID could match the owner.
						if (event.getPlayer() == null)
						{
							if (armorStandOwnerId == null)
							{
								// Totally allow it.
							} else
							{
								protect = true;
							}
						} else
							if (armorStandOwnerId == null)
							{
								// Allow it.
							} else
								if (event.getPlayer().getUniqueId().equals(armorStandOwnerId))
								{
									// The player owns the armor stand.
								} else
									{
										protect = true;
									}
					}
				}
			}
			
			if (protect)
			{
				// Fire with no player is cancelled outright; the operator override applies only
				// when a player lit the fire.
				if (event.getPlayer() == null)
				{
					// Fire not started by a player.
					event.setCancelled(true);
				} else
				if (event.getPlayer().isOp())
				{
					if (opStick(event.getPlayer()))
					{
						// Allow it.
					} else
					{
						event.getPlayer().sendMessage("<ARMORSTANDPROTECT> You must be wielding your OP stick to burn that armor stand. ");
						event.setCancelled(true);
					}
				} else
				{
					event.getPlayer().sendMessage("<ARMORSTANDPROTECT> That armor stand belongs to someone else. ");
					event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Cancels a block explosion whenever any entity occupies the block above the exploding block,
	 * whether or not it is an armor stand and whether or not it is owned.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void blockExplodeEventHandler (BlockExplodeEvent event)
	{
		List<World> worlds;
		int worldIx;
		World world;
		List<Entity> entities;
		int entityIx;
		Entity entity;
		Location blockLocation;
		
		if (! event.isCancelled())
		{
			blockLocation = event.getBlock().getLocation();
			// The explosion is cancelled if any entity in the block's world stands in the block
			// one block above this one.
			blockLocation.setY(blockLocation.getY() + 1.0D);
			
			// Every loaded world is visited; the world comparison below discards entities outside
			// the explosion's world.
			worlds = this.getServer().getWorlds();
			
			for (worldIx = 0; worldIx < worlds.size(); worldIx++)
			{
				world = worlds.get(worldIx);
				entities = world.getEntities();
				
				for (entityIx = 0; entityIx < entities.size(); entityIx ++)
				{
					entity  = entities.get(entityIx);
					
					if (
							(entity.getLocation().getWorld() == blockLocation.getWorld())
							&&
							(entity.getLocation().getBlockX() == blockLocation.getBlockX())
							&&
							(entity.getLocation().getBlockY() == blockLocation.getBlockY())
							&&
							(entity.getLocation().getBlockZ() == blockLocation.getBlockZ())
							)
					{
						// The loop keeps going after cancelling; later matches only cancel again.
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Checks the block above the explosion's location for armor stands with a recorded owner, and
	 * cancels the whole explosion if one is found.
	 */
	@EventHandler(priority = EventPriority.NORMAL)
	public void entityExplodeEventHandler (EntityExplodeEvent event)
	{
		List<World> worlds;
		int worldIx;
		World world;
		List<Entity> entities;
		int entityIx;
		Entity entity;
		UUID armorStandOwnerId;
		Location blockLocation;
		
		if (! event.isCancelled())
		{
			// Cloned so that raising Y does not alter the event's own location. For example, a
			// blast at Y 63.4 becomes 64.4, so stands whose block Y is 64 are checked.
			blockLocation = event.getLocation().clone();
			blockLocation.setY(blockLocation.getY() + 1.0D);
			
			worlds = this.getServer().getWorlds();
			
			for (worldIx = 0; worldIx < worlds.size(); worldIx++)
			{
				world = worlds.get(worldIx);
				entities = world.getEntities();
				
				for (entityIx = 0; entityIx < entities.size(); entityIx ++)
				{
					entity  = entities.get(entityIx);
					
					// An owned armor stand in the block one block above the blast cancels the
					// explosion; unowned ones are passed over.
					if (
							(entity instanceof ArmorStand)
							&&
							(entity.getLocation().getWorld() == blockLocation.getWorld())
							&&
							(entity.getLocation().getBlockX() == blockLocation.getBlockX())
							&&
							(entity.getLocation().getBlockY() == blockLocation.getBlockY())
							&&
							(entity.getLocation().getBlockZ() == blockLocation.getBlockZ())
							)
					{
						// The ownership lookup runs only for stands that already matched on world
						// and block, so most entities cost no query.
						armorStandOwnerId = getArmorStandOwner(entity.getUniqueId());
						if (armorStandOwnerId == null)
						{
							// Allow it.  Caveat emptor.
							continue;
						} else
						{
							// Any recorded owner counts; unlike the player-driven handlers, there
							// is no exemption for the owner or an operator.
							event.setCancelled(true);
						}
					}
				}
			}
		}
		return;
	}
}
