// Stand-in of the Bukkit API.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration
{
	private final Map<String, Object> values;

	public FileConfiguration(Map<String, Object> values)
	{
		this.values = values;
	}

	public String getString(String path)
	{
		// A dotted path is one flat key here; Bukkit walks nested sections.
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}
}
