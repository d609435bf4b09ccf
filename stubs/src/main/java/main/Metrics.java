// Stand-in of the outside usage-statistics client: its service can't be had here, so it sends
// nothing.
package main;

import org.bukkit.plugin.Plugin;

public class Metrics
{
	public Metrics(Plugin plugin)
	{
	}

	public boolean start()
	{
		return true;
	}
}
