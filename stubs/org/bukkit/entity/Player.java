// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
	UUID getUniqueId();

	String getName();

	World getWorld();

	Location getLocation();

	boolean isFlying();

	boolean isSneaking();

	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
