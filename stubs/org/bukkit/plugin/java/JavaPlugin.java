// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private Logger logger;
	private File dataFolder;

	//called by the server that loads the plug-in, before onEnable
	final void init(Server server, String name, File dataFolder)
	{
		this.server = server;
		this.logger = Logger.getLogger(name);
		this.dataFolder = dataFolder;
	}

	public Server getServer()
	{
		return server;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public InputStream getResource(String filename)
	{
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public void onEnable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
