// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor
{
}
