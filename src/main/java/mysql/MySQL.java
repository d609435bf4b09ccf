package mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.Plugin;

/**
 * One connection to a MySQL or MariaDB database. The result sets of its plain statements may be
 * moved with first() and last(), as MysqlManager does.
 */
public class MySQL
{
	private final String url;
	private final String username;
	private final String password;
	private Connection connection;

	public MySQL(Plugin plugin, String hostname, String port, String database, String username, String password)
	{
		this.url = "jdbc:mysql://"+hostname+":"+port+"/"+database+"?scrollTolerantForwardOnly=true";
		this.username = username;
		this.password = password;
	}

	public Connection openConnection() throws SQLException
	{
		connection = DriverManager.getConnection(url, username, password);
		return connection;
	}

	/**
	 * Throws an SQLException when no connection is open.
	 */
	public void checkConnection() throws SQLException
	{
		if (connection == null || connection.isClosed())
		{
			throw new SQLException("No open connection to "+url);
		}
	}

	public Connection getConnection()
	{
		return connection;
	}

	public void closeConnection() throws SQLException
	{
		if (connection != null)
		{
			connection.close();
		}
	}
}
