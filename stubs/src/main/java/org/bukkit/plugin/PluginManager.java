// Stand-in of the Bukkit API.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager
{
	void registerEvents(Listener listener, Plugin plugin);

	/**
	 * Runs onDisable; the plug-in's commands, listeners and tasks are not run after that.
	 */
	void disablePlugin(Plugin plugin);
}
