// Stand-in of the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private PluginDescriptionFile description;
	private File configFile;
	private FileConfiguration config;
	private Logger logger;
	private boolean enabled;

	/**
	 * Called by the server that loads the plug-in, before it is enabled. The data folder is
	 * plugins/<name>.
	 */
	public final void init(Server loader, PluginDescriptionFile file)
	{
		server = loader;
		description = file;
		configFile = new File(new File("plugins", file.getName()), "config.yml");
		logger = new Logger(file.getName(), null)
		{
			@Override
			public void log(LogRecord record)
			{
				record.setMessage("["+getName()+"] "+record.getMessage());
				super.log(record);
			}
		};
		logger.setParent(loader.getLogger());
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}

	public final Server getServer()
	{
		return server;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public final PluginDescriptionFile getDescription()
	{
		return description;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Runs onEnable or onDisable when the state changes. The state is set first, so a plug-in
	 * that disables itself in onEnable stays disabled.
	 */
	public final void setEnabled(boolean enable)
	{
		if (enabled != enable)
		{
			enabled = enable;
			if (enable)
				onEnable();
			else
				onDisable();
		}
	}

	/**
	 * Copies config.yml from the plug-in's jar into its data folder when that file is missing.
	 */
	public void saveDefaultConfig()
	{
		if (!configFile.exists())
		{
			configFile.getParentFile().mkdirs();
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml"))
			{
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * The data folder's config.yml, read once.
	 */
	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			try (Reader in = new FileReader(configFile))
			{
				config = new FileConfiguration(new Yaml().load(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
}
