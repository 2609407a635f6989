// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World
{
	Block getBlockAt(Location location);

	List<Player> getPlayers();
}
