package net.torvaria.Footsteps;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Particle effects the plug-in shows, each sent to the players near it.
 */
public enum ParticleEffect
{
	FOOTSTEP(Particle.FOOTSTEP);

	private final Particle particle;

	ParticleEffect(Particle particle)
	{
		this.particle = particle;
	}

	/**
	 * Shows amount particles at center, spread by the offsets, to every player in its world within
	 * range blocks of it.
	 */
	public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range)
	{
		// Only players in the world of center are checked.
		for(Player p : center.getWorld().getPlayers())
		{
			// Comparing squares skips a square root: range 20 admits a distanceSquared of up to
			// 400.
			if(p.getLocation().distanceSquared(center) <= range * range) //close enough?
				p.spawnParticle(particle, center, amount, offsetX, offsetY, offsetZ, speed);
		}
	}
}
