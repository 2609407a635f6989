// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.command;

public interface CommandSender
{
	void sendMessage(String message);

	void sendMessage(String[] messages);

	boolean hasPermission(String name);
}
