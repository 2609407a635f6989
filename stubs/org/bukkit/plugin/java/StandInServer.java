// Stand-in for the Minecraft server that loads the plug-in; not part of the plug-in.
// It loads the plug-in that plugin.yml names, keeps one flat world (solid below 64) and is driven
// by console lines: join, quit, move, sneak, fly, "as NAME COMMAND ..." and the console's own commands.
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, World
{
	private final PrintStream out;
	private final List<Player> players = new ArrayList<Player>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;
	private final Command command = new Command() {};
	private final Sender console = new Sender("console");

	@SuppressWarnings("unchecked")
	StandInServer(PrintStream out, File folder) throws Exception
	{
		this.out = out;
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		String name = (String)description.get("name");
		commands = (Map<String, Object>)description.get("commands");
		plugin = Class.forName((String)description.get("main")).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception
	{
		run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out, new File("."));
	}

	//reads console lines until the input ends
	public static void run(BufferedReader in, PrintStream out, File folder) throws Exception
	{
		StandInServer server = new StandInServer(out, folder);
		for(String line; (line = in.readLine()) != null;)
		{
			try
			{
				if(!line.isBlank())
					server.console(line.trim().split("\\s+"));
			} catch(Exception e)
			{
				//as a server logs a failed line and goes on
				e.printStackTrace();
			}
		}
	}

	void console(String[] w) throws Exception
	{
		StandInPlayer p = w.length > 1 ? (StandInPlayer)getPlayerExact(w[1]) : null;
		if(w[0].equals("join") && w.length > 1 && p == null)
		{
			p = new StandInPlayer(w[1], Arrays.asList(w).subList(2, w.length));
			players.add(p);
			fire(new PlayerJoinEvent(p));
		} else if(w[0].equals("quit") && p != null)
		{
			fire(new PlayerQuitEvent(p));
			players.remove(p);
		} else if(w[0].equals("move") && p != null && w.length == 5)
		{
			Location to = new Location(this, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
			fire(new PlayerMoveEvent(p, p.location.clone(), to.clone()));
			p.location = to;
		} else if(w[0].equals("sneak") && p != null && w.length == 3)
			p.sneaking = w[2].equals("on");
		else if(w[0].equals("fly") && p != null && w.length == 3)
			p.flying = w[2].equals("on");
		else if(w[0].equals("as") && p != null && w.length > 2 && commands.containsKey(w[2].toLowerCase()))
			plugin.onCommand(p, command, w[2], Arrays.copyOfRange(w, 3, w.length));
		else if(commands.containsKey(w[0].toLowerCase()))
			plugin.onCommand(console, command, w[0], Arrays.copyOfRange(w, 1, w.length));
		else
			out.println("Unknown command: " + String.join(" ", w));
	}

	void fire(Object event) throws Exception
	{
		for(Map.Entry<Method, Listener> handler : handlers.entrySet())
			if(handler.getKey().getParameterTypes()[0].isInstance(event))
				handler.getKey().invoke(handler.getValue(), event);
	}

	public void registerEvents(Listener listener, Plugin plugin)
	{
		// Unlike Bukkit, the plugin argument and handler priorities are ignored; every public
		// one-parameter @EventHandler method is kept.
		for(Method method : listener.getClass().getMethods())
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
				handlers.put(method, listener);
	}

	public PluginManager getPluginManager()
	{
		return this;
	}

	public Player getPlayerExact(String name)
	{
		for(Player p : players)
			if(p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	public Block getBlockAt(Location location)
	{
		// Blocks are empty from y 64 up and solid below it, whatever the x and z.
		boolean empty = location.getY() >= 64;
		return () -> empty;
	}

	public List<Player> getPlayers()
	{
		return new ArrayList<Player>(players);
	}

	class Sender implements CommandSender
	{
		final String name;

		Sender(String name)
		{
			this.name = name;
		}

		public void sendMessage(String message)
		{
			out.println("[" + name + "] " + message);
		}

		public void sendMessage(String[] messages)
		{
			for(String message : messages)
				sendMessage(message);
		}

		//the console holds every permission
		public boolean hasPermission(String permission)
		{
			return true;
		}
	}

	class StandInPlayer extends Sender implements Player
	{
		final List<String> permissions;
		Location location = new Location(StandInServer.this, 0, 64, 0);
		boolean sneaking;
		boolean flying;

		StandInPlayer(String name, List<String> permissions)
		{
			super(name);
			this.permissions = permissions;
		}

		public boolean hasPermission(String permission)
		{
			return permissions.contains(permission);
		}

		public UUID getUniqueId()
		{
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		public String getName()
		{
			return name;
		}

		public World getWorld()
		{
			return StandInServer.this;
		}

		public Location getLocation()
		{
			return location.clone();
		}

		public boolean isFlying()
		{
			return flying;
		}

		public boolean isSneaking()
		{
			return sneaking;
		}

		public String toString()
		{
			return "StandInPlayer{name=" + name + "}";
		}

		public void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY, double offsetZ, double extra)
		{
			// Prints one line per count and ignores the offsets and extra value, where Bukkit
			// sends particles to the client.
			for(int i = 0; i < count; i++)
				out.println("[" + name + "] sees " + particle + " at " + l.getX() + " " + l.getY() + " " + l.getZ());
		}
	}
}
