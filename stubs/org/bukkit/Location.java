// Stand-in for the Bukkit API: only the members the plug-in calls.
package org.bukkit;

/**
 * Unlike Bukkit's Location, it has no yaw, pitch, setX or setZ.
 */
public class Location implements Cloneable
{
	private final World world;
	private final double x;
	private double y;
	private final double z;

	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld()
	{
		return world;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	@Override
	public Location clone()
	{
		return new Location(world, x, y, z);
	}

	public double distanceSquared(Location o)
	{
		if(o.world != world)
			throw new IllegalArgumentException("Cannot measure distance between worlds");
		return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
	}
}
