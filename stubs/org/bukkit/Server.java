// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server
{
	PluginManager getPluginManager();

	Player getPlayerExact(String name);
}
