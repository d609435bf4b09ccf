// Stand-in of the Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler
{
	/**
	 * Runs the task on the main thread once that many ticks have passed, 20 ticks a second.
	 */
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
