// Stand-in of the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
	Location getLocation();

	World getWorld();

	/**
	 * Fails with an IllegalArgumentException when the location has no world.
	 */
	boolean teleport(Location location);
}
