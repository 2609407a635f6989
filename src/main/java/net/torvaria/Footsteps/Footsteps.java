/*
 * Keeps per-player footstep settings for three cases (walking, sneaking, airborne) and shows a
 * footstep particle when an enabled player moves. On join, loadPlayer reads the player's YAML file
 * from the plugin data folder, creating it from the bundled pconf.yml template if it is missing,
 * and turns it into membership in three UUID lists. Move events check those lists to decide
 * whether to spawn a particle. The /footsteps command changes the lists and saves them back at
 * once with savePlayer. Quitting drops the player from the map and all lists, so the lists only
 * hold settings for online players.
 */
package net.torvaria.Footsteps;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Footsteps extends JavaPlugin implements Listener, CommandExecutor
{
	/**
	 * Online players keyed by UUID, filled in onJoin and emptied in onLeave; the list and
	 * other-player command branches use it to decide whether a target is known.
	 */
	public HashMap<UUID, Player> ps = new HashMap<UUID, Player>();
	/**
	 * A UUID's presence in walk, sneak or air means that case is enabled; the code never adds a
	 * UUID that is already present, so a single remove clears it.
	 */
	public ArrayList<UUID> walk = new ArrayList<UUID>();
	public ArrayList<UUID> sneak = new ArrayList<UUID>();
	public ArrayList<UUID> air = new ArrayList<UUID>();

	public void onEnable()
	{
		// Registers this class as its own event listener; without this, onJoin, onLeave and onMove
		// would never run, and no settings would load.
		getServer().getPluginManager().registerEvents(this, this);
	}
	/**
	 * Reads the player's file, or makes it from the template, then rebuilds the player's
	 * membership in the three lists from its walk, sneak and air booleans.
	 */
	void loadPlayer(UUID uuid)
	{
		getLogger().log(Level.INFO, "Loading settings for player " + ps.get(uuid));
		File rawconfig = new File(getDataFolder(), "/players/" + uuid.toString() + ".yml");
		YamlConfiguration config;
		
		if(rawconfig.exists()) //check if file exists
		{
			getLogger().log(Level.INFO, "Settings found");
			config = YamlConfiguration.loadConfiguration(rawconfig);
		} else
		{
			//not there
			getLogger().log(Level.INFO, "Settings not found - attempting to create file");
			// The template copy is written to disk before any values are read, so a first-time
			// player starts with the template's defaults, both in memory and in the file.
			config = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("pconf.yml")));
			try {
				config.save(rawconfig);
			} catch (IOException e) {
				getLogger().log(Level.INFO, "Could not create file - here's an error");
				e.printStackTrace();
				// Returning here skips the clearing below, so a failed file creation leaves any
				// earlier list membership for this UUID as it was.
				return;
			}
			getLogger().log(Level.INFO, "Settings file generated");
		}
		
		getLogger().log(Level.INFO, "Clearing old settings");
		// Clearing before adding keeps each UUID in each list at most once when a player is loaded
		// twice.
		if(walk.contains(uuid)) //if this player was already loaded, clear old settings
			walk.remove(uuid);
		if(sneak.contains(uuid)) //^
			sneak.remove(uuid);
		if(air.contains(uuid))   //^
			air.remove(uuid); 
		
		//load individual settings
		getLogger().log(Level.INFO, "Loading settings");
		// The lists are rebuilt from config; for example, a file with walk true, sneak false and
		// air true puts the UUID into walk and air only.
		if(config.getBoolean("walk"))
		{
			walk.add(uuid);
		}
		if(config.getBoolean("sneak"))
		{
			sneak.add(uuid);
		}
		if(config.getBoolean("air"))
		{
			air.add(uuid);
		}
	}
	/**
	 * Writes the player's current list membership to their file; callers must change the lists
	 * first, because the saved values come only from contains checks on the three lists.
	 */
	void savePlayer(UUID uuid)
	{
		getLogger().log(Level.INFO, "Loading settings for player " + ps.get(uuid));
		File rawconfig = new File(getDataFolder(), "/players/" + uuid.toString() + ".yml");
		YamlConfiguration config;
		
		if(rawconfig.exists()) //check if file exists
		{
			getLogger().log(Level.INFO, "Settings found");
			config = YamlConfiguration.loadConfiguration(rawconfig);
		} else
		{
			//not there
			getLogger().log(Level.INFO, "Settings not found - attempting to create file");
			config = YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("pconf.yml")));
			try {
				config.save(rawconfig);
			} catch (IOException e) {
				getLogger().log(Level.INFO, "Could not create file - here's an error:");
				e.printStackTrace();
				// If the missing file cannot be created, the method stops here, so the change
				// stays in memory only until the player quits.
				return;
			}
			getLogger().log(Level.INFO, "Settings file generated");
		}
		
		//Save individual settings
		config.set("walk", walk.contains(uuid));
		config.set("sneak", sneak.contains(uuid));
		config.set("air", air.contains(uuid));
		
		// Creating the file saves the template, then this second save overwrites it with the real
		// values; only this save stores the player's settings.
		getLogger().log(Level.INFO, "Attempting file save");
		try
		{
			config.save(rawconfig);
			getLogger().log(Level.INFO, "Settings saved");
		} catch (IOException e)
		{
			getLogger().log(Level.INFO, "Could not save file - here's an error:");
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the player to ps before loading, so the log line in loadPlayer can show the player, and
	 * the list command can find them.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent evt)
	{
		if(!ps.containsKey(evt.getPlayer().getUniqueId())) //we probably don't need to do this check, but just in case
			ps.put(evt.getPlayer().getUniqueId(), evt.getPlayer());
		loadPlayer(evt.getPlayer().getUniqueId());
	}
	/**
	 * Forgets everything about the player in memory; their saved file is left alone, and remove on
	 * a missing UUID does nothing.
	 */
	@EventHandler
	public void onLeave(PlayerQuitEvent evt)
	{
		ps.remove(evt.getPlayer().getUniqueId());
		walk.remove(evt.getPlayer().getUniqueId());
		sneak.remove(evt.getPlayer().getUniqueId());
		air.remove(evt.getPlayer().getUniqueId());
	}
	/**
	 * Picks one of three cases from the player's state and, if that case is enabled, spawns a
	 * particle by chance at the position the player moved from.
	 */
	@EventHandler
	public void onMove(PlayerMoveEvent evt)
	{
		Player p = evt.getPlayer();
		// A move that only turns the head keeps the same position, so the squared distance is 0
		// and nothing is spawned.
		if(evt.getFrom().distanceSquared(evt.getTo()) != 0) //moved?
		{
			// One block below the destination is the block the player would stand on; if it is
			// empty, the player counts as airborne.
			Location t = evt.getTo().clone();
			t.setY(t.getY()-1);
			// The particle goes at the starting position, raised by 0.001.
			Location l = evt.getFrom().clone();
			l.setY(l.getY()+0.001);
			// Flying counts as airborne even when a solid block is underneath, so a flying player
			// only ever uses the air setting.
			if(p.getWorld().getBlockAt(t).isEmpty() || p.isFlying()) //airborne or flying?
			{
				// Math.random() is in [0,1) and rounds to 0 only below 0.5, giving about a one in
				// two chance per move; for example, 0.3 spawns and 0.7 does not.
				if(air.contains(p.getUniqueId()) && Math.round(Math.random()) == 0) //is airborne and should spawn?
					ParticleEffect.FOOTSTEP.display(0, 0, 0, 0, 1, l, 20); //spawn
			} else //not airborne
			{
				if(p.isSneaking()) //sneaking?
				{
					// Multiplying by 1/0.5 = 2 gives [0,2), which rounds to 0 only below 0.25
					// before scaling, so sneaking spawns about one move in four; for example, 0.2
					// gives 0.4, rounds to 0, and spawns, while 0.3 gives 0.6, rounds to 1, and
					// does not.
					if(sneak.contains(p.getUniqueId()) && Math.round(Math.random()*(1/0.5)) == 0) //is sneaking and should spawn?
						ParticleEffect.FOOTSTEP.display(0, 0, 0, 0, 1, l, 20); //spawn
				} else //not sneaking
				{
					if(walk.contains(p.getUniqueId()) && Math.round(Math.random()) == 0) //is walking and should spawn?
						ParticleEffect.FOOTSTEP.display(0, 0, 0, 0, 1, l, 20); //spawn
				}
			}
		}
	}
	
	/**
	 * Every path returns true, so Bukkit never prints the command's usage text; each branch sends
	 * its own reply instead.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String alias, String[] args) 
	{
		// Only players get the full command, because every branch reads or edits the sender's own
		// UUID in the lists.
		if(sender instanceof Player) //player command
		{
			Player p = (Player)sender; //this will make things easier
			
			// No arguments counts as help, so args[0] is only read when it exists.
			if(args.length == 0 || args[0].equalsIgnoreCase("help"))
			{
				p.sendMessage(new String[]{"----- Footsteps help: -----", "/footsteps list (player): See enabled cases (for player)", "/footsteps [walk/sneak/fly] (on/off/toggle) (player): toggle(/enable/disable) cases (for player)"});
				return true;
			}
			
			// list with a name needs footsteps.set.other and shows the raw state; list alone shows
			// the sender's own state, per case, or "No Permission" when they lack that case's
			// permission.
			if(args[0].equalsIgnoreCase("list"))
			{
				if(args.length > 1) //arguments present?
				{
					if(p.hasPermission("footsteps.set.other")) //allowed to see other players' settings?
					{
						// getPlayerExact needs the full exact name and returns null for players
						// who are not online; the null check below comes first so getUniqueId is
						// never called on null.
						Player target = getServer().getPlayerExact(args[1]);
						if(target != null && ps.containsKey(target.getUniqueId())) //player found?
						{
							p.sendMessage("Footsteps settings for " + args[1] + ":");
							p.sendMessage("Walk: " + (walk.contains(target.getUniqueId()) ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
							p.sendMessage("Sneak: " + (sneak.contains(target.getUniqueId()) ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
							p.sendMessage("Airborne: " + (air.contains(target.getUniqueId()) ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
						} else
						{
							p.sendMessage(ChatColor.RED + "Player not found in list. Please remember that list gets reset on server restart and reload.");
						}
					} else
					{
						p.sendMessage(ChatColor.RED + "You do not have permission to see or edit other players' footstep settings.");
					}
				} else //nope, player command
				{
					p.sendMessage("Footsteps settings:");
					p.sendMessage("Walk: " + (p.hasPermission("footsteps.walk") ? (walk.contains(p.getUniqueId()) ? ChatColor.GREEN + "on" : ChatColor.RED + "off") : ChatColor.GRAY + "No Permission"));
					p.sendMessage("Sneak: " + (p.hasPermission("footsteps.sneak") ? (sneak.contains(p.getUniqueId()) ? ChatColor.GREEN + "on" : ChatColor.RED + "off") : ChatColor.GRAY + "No Permission"));
					p.sendMessage("Airborne: " + (p.hasPermission("footsteps.air") ? (air.contains(p.getUniqueId()) ? ChatColor.GREEN + "on" : ChatColor.RED + "off") : ChatColor.GRAY + "No Permission"));
				}
				return true;
			}
			
			// The walk, sneak and air branches share one shape: they need footsteps.set, then
			// three or more arguments try to edit another player, two arguments mean on, off or
			// toggle, and one argument toggles.
			if(args[0].equalsIgnoreCase("walk"))
			{
				if(p.hasPermission("footsteps.set")) //have permission to edit settings?
				{
					if(args.length > 1) //arguments present?
					{
						if(args.length > 2) //trying to edit other player?
						{
							if(p.hasPermission("footsteps.set.other")) //have permission?
							{
								// A name that is not online gives null, which ps never holds as a
								// value, so it is reported as not found; a found player only gets
								// a notice, and no setting changes.
								if(ps.containsValue(getServer().getPlayerExact(args[2]))) //player found?
								{
									p.sendMessage("Not yet implemented. Please look forward to a future version.");
	
									return true;
								} else //no
								{
									p.sendMessage(ChatColor.RED + "Player not found in list. Please remember that list gets reset on server restart and reload.");
									return true;
								}
							} else //no
							{
								p.sendMessage(ChatColor.RED + "You do not have permission to see or edit other players' footstep settings.");
								
								return true;
							}
						} else //no
						{
							// The per-case permission is checked only for self edits; editing
							// another player is handled above, without it.
							if(p.hasPermission("footsteps.walk")) //have permission?
							{
								// on and off report "already" and skip saving when the state would
								// not change; toggle always flips the state and saves.
								if(args[1].equalsIgnoreCase("on"))
								{
									if(walk.contains(p.getUniqueId()))
									{
										p.sendMessage("Walking footsteps are already enabled.");
									} else
									{
										// The list is updated before savePlayer because savePlayer
										// writes whatever the lists hold at that moment.
										walk.add(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Walking footsteps are now enabled.");
									}
								} else if(args[1].equalsIgnoreCase("off"))
								{
									if(!walk.contains(p.getUniqueId()))
									{
										p.sendMessage("Walking footsteps are already disabled.");
									} else
									{
										walk.remove(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Walking footsteps are now disabled.");
									}
								} else if(args[1].equalsIgnoreCase("toggle"))
								{
									if(walk.contains(p.getUniqueId()))
									{
										walk.remove(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Walking footsteps are now disabled.");
									} else
									{
										walk.add(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Walking footsteps are now enabled.");
									}
								} else
								{
									p.sendMessage(ChatColor.RED + "Unknown parameter '" + args[1] + "'");
								}
								// An unknown second argument changes nothing, but still returns
								// true after the error message.
								return true;
							} else //no
							{
								p.sendMessage(ChatColor.RED + "You do not have permission to use walking footsteps.");
								
								return true;
							}
						}
					} else //nope, player command
					{
						// With no second argument, walk alone acts as toggle.
						if(p.hasPermission("footsteps.walk"))
						{
							if(walk.contains(p.getUniqueId()))
							{
								walk.remove(p.getUniqueId());
								savePlayer(p.getUniqueId());
								p.sendMessage("Walking footsteps are now disabled.");
							} else
							{
								walk.add(p.getUniqueId());
								savePlayer(p.getUniqueId());
								p.sendMessage("Walking footsteps are now enabled.");
							}
							return true;
						} else //no
						{
							p.sendMessage(ChatColor.RED + "You do not have permission to use walking footsteps.");
							
							return true;
						}
					}
				} else //user does not have footsteps.set permission
				{
					p.sendMessage(ChatColor.RED + "You do not have permission to edit your footstep settings.");
					return true;
				}
			}
			
			// Same flow as walk, using the sneak list and the footsteps.sneak permission.
			if(args[0].equalsIgnoreCase("sneak"))
			{
				if(p.hasPermission("footsteps.set")) //have permission to edit settings?
				{
					if(args.length > 1) //arguments present?
					{
						if(args.length > 2) //trying to edit other player?
						{
							if(p.hasPermission("footsteps.set.other")) //have permission?
							{
								if(ps.containsValue(getServer().getPlayerExact(args[2]))) //player found?
								{
									p.sendMessage("Not yet implemented. Please look forward to a future version.");
	
									return true;
								} else //no
								{
									p.sendMessage(ChatColor.RED + "Player not found in list. Please remember that list gets reset on server restart and reload.");
									return true;
								}
							} else //no
							{
								p.sendMessage(ChatColor.RED + "You do not have permission to see or edit other players' footstep settings.");
								
								return true;
							}
						} else //no
						{
							if(p.hasPermission("footsteps.sneak")) //have permission?
							{
								if(args[1].equalsIgnoreCase("on"))
								{
									if(sneak.contains(p.getUniqueId()))
									{
										p.sendMessage("Sneaking footsteps are already enabled.");
									} else
									{
										sneak.add(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Sneaking footsteps are now enabled.");
									}
								} else if(args[1].equalsIgnoreCase("off"))
								{
									if(!sneak.contains(p.getUniqueId()))
									{
										p.sendMessage("Sneaking footsteps are already disabled.");
									} else
									{
										sneak.remove(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Sneaking footsteps are now disabled.");
									}
								} else if(args[1].equalsIgnoreCase("toggle"))
								{
									if(sneak.contains(p.getUniqueId()))
									{
										sneak.remove(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Sneaking footsteps are now disabled.");
									} else
									{
										sneak.add(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Sneaking footsteps are now enabled.");
									}
								} else
								{
									p.sendMessage(ChatColor.RED + "Unknown parameter '" + args[1] + "'");
								}
								return true;
							} else //no
							{
								p.sendMessage(ChatColor.RED + "You do not have permission to use sneaking footsteps.");
								
								return true;
							}
						}
					} else //nope, player command
					{
						if(p.hasPermission("footsteps.sneak"))
						{
							if(sneak.contains(p.getUniqueId()))
							{
								sneak.remove(p.getUniqueId());
								savePlayer(p.getUniqueId());
								p.sendMessage("Sneaking footsteps are now disabled.");
							} else
							{
								sneak.add(p.getUniqueId());
								savePlayer(p.getUniqueId());
								p.sendMessage("Sneaking footsteps are now enabled.");
							}
							return true;
						} else //no
						{
							p.sendMessage(ChatColor.RED + "You do not have permission to use sneaking footsteps.");
							
							return true;
						}
					}
				} else //user does not have footsteps.set permission
				{
					p.sendMessage(ChatColor.RED + "You do not have permission to edit your footstep settings.");
					return true;
				}
			}
			
			// Same flow as walk, using the air list and the footsteps.air permission; the argument
			// must be spelled "air".
			if(args[0].equalsIgnoreCase("air"))
			{
				if(p.hasPermission("footsteps.set")) //have permission to edit settings?
				{
					if(args.length > 1) //arguments present?
					{
						if(args.length > 2) //trying to edit other player?
						{
							if(p.hasPermission("footsteps.set.other")) //have permission?
							{
								if(ps.containsValue(getServer().getPlayerExact(args[2]))) //player found?
								{
									p.sendMessage("Not yet implemented. Please look forward to a future version.");
	
									return true;
								} else //no
								{
									p.sendMessage(ChatColor.RED + "Player not found in list. Please remember that list gets reset on server restart and reload.");
									return true;
								}
							} else //no
							{
								p.sendMessage(ChatColor.RED + "You do not have permission to see or edit other players' footstep settings.");
								
								return true;
							}
						} else //no
						{
							if(p.hasPermission("footsteps.air")) //have permission?
							{
								if(args[1].equalsIgnoreCase("on"))
								{
									if(air.contains(p.getUniqueId()))
									{
										p.sendMessage("Airborne footsteps are already enabled.");
									} else
									{
										air.add(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Airborne footsteps are now enabled.");
									}
								} else if(args[1].equalsIgnoreCase("off"))
								{
									if(!air.contains(p.getUniqueId()))
									{
										p.sendMessage("Airborne footsteps are already disabled.");
									} else
									{
										air.remove(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Airborne footsteps are now disabled.");
									}
								} else if(args[1].equalsIgnoreCase("toggle"))
								{
									if(air.contains(p.getUniqueId()))
									{
										air.remove(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Airborne footsteps are now disabled.");
									} else
									{
										air.add(p.getUniqueId());
										savePlayer(p.getUniqueId());
										p.sendMessage("Airborne footsteps are now enabled.");
									}
								} else
								{
									p.sendMessage(ChatColor.RED + "Unknown parameter '" + args[1] + "'");
								}
								return true;
							} else //no
							{
								p.sendMessage(ChatColor.RED + "You do not have permission to use airborne footsteps.");
								
								return true;
							}
						}
					} else //nope, player command
					{
						if(p.hasPermission("footsteps.air"))
						{
							if(air.contains(p.getUniqueId()))
							{
								air.remove(p.getUniqueId());
								savePlayer(p.getUniqueId());
								p.sendMessage("Airborne footsteps are now disabled.");
							} else
							{
								air.add(p.getUniqueId());
								savePlayer(p.getUniqueId());
								p.sendMessage("Airborne footsteps are now enabled.");
							}
							return true;
						} else //no
						{
							p.sendMessage(ChatColor.RED + "You do not have permission to use airborne footsteps.");
							
							return true;
						}
					}
				} else //user does not have footsteps.set permission
				{
					p.sendMessage(ChatColor.RED + "You do not have permission to edit your footstep settings.");
					return true;
				}
			}
			
			//input not recognized
			p.sendMessage(ChatColor.RED + "Unknown parameter '" + args[0] + "'");
			// Reached only when args[0] matched none of help, list, walk, sneak or air.
			return true;
		} else //command is from console; disallow all not help
		{
			// The console only gets a reply for help or no arguments; any other arguments return
			// true with no message.
			if(args.length == 0 || args[0].equalsIgnoreCase("help"))
				sender.sendMessage("Not yet implemented. Please look forward to future versions.");
			
			return true;
		}
	}
}
