// Stand-in of the Bukkit API.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit
{
	private static Server server;

	public static Server getServer()
	{
		return server;
	}

	/**
	 * Replaces any server already set; Bukkit throws when one is set.
	 */
	public static void setServer(Server running)
	{
		server = running;
	}

	public static BukkitScheduler getScheduler()
	{
		return server.getScheduler();
	}
}
