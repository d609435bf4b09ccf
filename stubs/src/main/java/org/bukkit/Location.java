// Stand-in of the Bukkit API.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

/**
 * A place in a world. It never changes, so handing it out is as safe as handing out a copy.
 */
public class Location
{
	private final World world;
	private final double x;
	private final double y;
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

	/**
	 * The block holding this place; its location is the block's corner.
	 */
	public Block getBlock()
	{
		return () -> new Location(world, Math.floor(x), Math.floor(y), Math.floor(z));
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Location o && Objects.equals(world, o.world) && x == o.x && y == o.y && z == o.z;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(world, x, y, z);
	}
}
