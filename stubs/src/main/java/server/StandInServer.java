// Stand-in of the Minecraft server and its console: it does the server's part for WorldReport and
// no more. It loads the plug-in jar (or classes folder) named on its command line by its
// plugin.yml, enables it, then handles each console line on the main thread between ticks:
//   join <name> [op] | move <name> <x> <y> <z> [world] | <name> /<command> [args...]
//   /<command> [args...] | wait <ticks> | stop (or the end of input)
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler
{
	private final PrintStream out;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final Sender console = new Sender("console", true);
	private long tick;
	private int taskCount;
	public final JavaPlugin plugin;

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		new StandInServer(new File(args[0]), System.out).console(new BufferedReader(new InputStreamReader(System.in)));
	}

	public StandInServer(File jar, PrintStream out) throws Exception
	{
		this.out = out;
		for (String name : new String[] {"world", "world_nether"})
			worlds.put(name, () -> name);
		Bukkit.setServer(this);
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new PluginDescriptionFile(new Yaml().load(in));
		}
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		plugin.setEnabled(true);
	}

	/**
	 * Handles the lines until stop or the end of input, then disables the plug-in.
	 */
	public void console(BufferedReader in) throws InterruptedException
	{
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() ->
		{
			try
			{
				for (String line; (line = in.readLine()) != null; )
					lines.add(line);
			} catch (IOException e) {
				logger.log(Level.WARNING, "Could not read the console.", e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		for (int wait = 0; ; wait = Math.max(0, wait - 1))
		{
			String line;
			while (wait == 0 && (line = lines.poll()) != null)
			{
				String[] words = line.trim().split("\\s+");
				try
				{
					if (words[0].equals("stop"))
					{
						disablePlugin(plugin);
						return;
					}
					if (words[0].equals("wait"))
						wait = Integer.parseInt(words[1]);
					else
						handle(words);
				} catch (Exception e) {
					out.println("Could not handle '"+line+"': "+e);
				}
			}
			Thread.sleep(50);
			tick++;
			for (Task task : new ArrayList<>(tasks))
			{
				if (task.tick() <= tick)
				{
					tasks.remove(task);
					task.run().run();
				}
			}
		}
	}

	private void handle(String[] words) throws Exception
	{
		if (words[0].equals("join"))
		{
			StandInPlayer player = new StandInPlayer(words[1], words.length > 2 && words[2].equals("op"));
			players.put(player.getName(), player);
			PlayerJoinEvent event = new PlayerJoinEvent(player);
			for (Listener listener : listeners)
			{
				for (Method method : listener.getClass().getMethods())
				{
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
						method.invoke(listener, event);
				}
			}
		}
		else if (words[0].equals("move"))
		{
			StandInPlayer player = players.get(words[1]);
			World world = words.length > 5 ? getWorld(words[5]) : player.getWorld();
			player.location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
		}
		else if (words[0].startsWith("/"))
			dispatch(console, words);
		else
			dispatch(players.get(words[0]), Arrays.copyOfRange(words, 1, words.length));
	}

	/**
	 * Runs a command that plugin.yml declares; when onCommand returns false the sender gets the
	 * command's usage.
	 */
	private void dispatch(CommandSender sender, String[] words)
	{
		String label = words[0].substring(1);
		Map<String, Object> command = plugin.getDescription().getCommands().get(label);
		if (command == null || !plugin.isEnabled())
		{
			sender.sendMessage("Unknown command.");
			return;
		}
		try
		{
			// Checks no permission that plugin.yml sets for the command, unlike Bukkit, which
			// refuses the sender before onCommand; a command without a usage prints "null" here,
			// where Bukkit sends nothing.
			if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '"+label+"'", e);
			sender.sendMessage(ChatColor.RED+"An internal error occurred while attempting to perform this command");
		}
	}

	@Override
	public PluginManager getPluginManager()
	{
		return this;
	}

	@Override
	public BukkitScheduler getScheduler()
	{
		return this;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers()
	{
		return players.values();
	}

	@Override
	public World getWorld(String name)
	{
		return worlds.get(name);
	}

	@Override
	public Logger getLogger()
	{
		return logger;
	}

	@Override
	public void registerEvents(Listener listener, Plugin owner)
	{
		// The owner is ignored and may even be disabled; Bukkit throws when a disabled plug-in
		// registers a listener.
		listeners.add(listener);
	}

	@Override
	public void disablePlugin(Plugin owner)
	{
		((JavaPlugin) owner).setEnabled(false);
		// Drops every listener and task, whoever owns it, where Bukkit drops only those of the
		// disabled plug-in.
		listeners.clear();
		tasks.clear();
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin owner, Runnable task, long delay)
	{
		// Accepts a task from a disabled owner, which Bukkit's scheduler refuses.
		tasks.add(new Task(tick + delay, task));
		return ++taskCount;
	}

	private record Task(long tick, Runnable run)
	{
	}

	private class Sender implements CommandSender
	{
		private final String name;
		private final boolean op;

		Sender(String name, boolean op)
		{
			this.name = name;
			this.op = op;
		}

		@Override
		public void sendMessage(String message)
		{
			out.println("["+name+"] "+message.replaceAll("\u00a7.", ""));
		}

		/**
		 * Ops hold the permissions that plugin.yml gives to ops by default.
		 */
		@Override
		public boolean hasPermission(String permission)
		{
			return op;
		}

		@Override
		public String getName()
		{
			return name;
		}
	}

	private class StandInPlayer extends Sender implements Player
	{
		private Location location = new Location(worlds.get("world"), 0, 64, 0);

		StandInPlayer(String name, boolean op)
		{
			super(name, op);
		}

		@Override
		public Location getLocation()
		{
			return location;
		}

		@Override
		public World getWorld()
		{
			return location.getWorld();
		}

		@Override
		public boolean teleport(Location to)
		{
			if (to.getWorld() == null)
				throw new IllegalArgumentException("The location has no world.");
			location = to;
			return true;
		}
	}
}
