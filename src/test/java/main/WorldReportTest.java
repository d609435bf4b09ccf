/*
 * Drives the WorldReport plug-in end to end: each test builds a StandInServer over target/classes,
 * feeds it console lines, then checks the messages captured from its print stream and the rows
 * left in the `reports` table. startClean runs before every test, so the plug-in writes its
 * default config and recreates the table on enable, and the first report stored gets id 1, as the
 * assertions expect. Each call to run builds a new server, so a second run in one test reloads the
 * plug-in over the rows the first one left. Captured lines read "[name] message" with colour codes
 * removed.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/**
 * Each test loads the plug-in by its plugin.yml into the stand-in server, against the MariaDB that
 * setup-db.sh prepares, types console lines and reads what the players were told.
 */
public class WorldReportTest
{
	private static final File CONFIG = new File("plugins/WorldReport/config.yml");
	private StandInServer server;

	@Before
	public void startClean() throws Exception
	{
		// Deleting the file makes saveDefaultConfig copy the jar's config.yml again; when the file
		// is already missing, delete just returns false.
		CONFIG.delete();
		try (Connection connection = connect())
		{
			// The whole table is dropped, not only its rows, so enabling must create it again,
			// which enableWritesConfigAndCreatesTable checks.
			connection.createStatement().executeUpdate("DROP TABLE IF EXISTS `reports`");
		}
	}

	private static Connection connect() throws Exception
	{
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/worldreport", "worldreport", "worldreport");
	}

	/**
	 * Each row's columns joined by "|".
	 */
	private static List<String> rows(String query) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Connection connection = connect())
		{
			ResultSet rs = connection.createStatement().executeQuery(query);
			while (rs.next())
			{
				// Example: the row (1, in progress) becomes "1|in progress"; a NULL column after
				// the first prints as "null".
				String row = rs.getString(1);
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
					row = row+"|"+rs.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	private void start() throws Exception
	{
		// No console loop runs here, so the plug-in is still enabled, with its connection open,
		// when the test ends.
		server = new StandInServer(new File("target/classes"), System.out);
	}

	/**
	 * Runs the lines through the console until their end, which stops the server, and returns
	 * what it printed.
	 */
	private String run(String... lines) throws Exception
	{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		server = new StandInServer(new File("target/classes"), new PrintStream(printed, true));
		// Blocks until the lines run out; the reader then queues stop, so the plug-in is disabled
		// before the output is read.
		server.console(new BufferedReader(new StringReader(String.join("\n", lines))));
		return printed.toString();
	}

	@Test
	public void enableWritesConfigAndCreatesTable() throws Exception
	{
		start();
		assertTrue(server.plugin.isEnabled());
		assertTrue(CONFIG.exists());
		assertEquals(0, rows("SELECT * FROM `reports`").size());
	}

	@Test
	public void enableWithRefusedDatabaseDisablesPlugin() throws Exception
	{
		CONFIG.getParentFile().mkdirs();
		// Same settings except the password; the file already exists, so saveDefaultConfig leaves
		// it as written.
		Files.writeString(CONFIG.toPath(), "hostname: localhost\nport: 3306\ndatabase: worldreport\nusername: worldreport\npassword: wrong\n");
		start();
		assertFalse(server.plugin.isEnabled());
	}

	@Test
	public void disableClosesConnection() throws Exception
	{
		// With no lines the reader reaches the end at once, and stop disables the plug-in.
		run();
		assertFalse(((WorldReport) server.plugin).mysql.checkDB());
	}

	@Test
	public void reportStoresBlockPlaceAndTellsOps() throws Exception
	{
		// Alice at 12.7, 64, -5.2 is stored by block corner, the floor of each coordinate: 12.0,
		// 64.0, -6.0. The console report, the empty report and the over-long one must all fail.
		String out = run("join Alice", "join Bob op", "move Alice 12.7 64 -5.2 world_nether", "Alice /report griefed my house", "Alice /report",
				"/report hi", "Alice /report this one is longer than the fifty characters of its column");
		assertEquals(1, rows("SELECT * FROM `reports`").size());
		assertTrue(rows("SELECT name, report, location, date, status, assignment FROM `reports`").get(0)
				.matches("Alice\\|griefed my house\\|12.0,64.0,-6.0,world_nether\\|\\d\\d/\\d\\d \\d\\d:\\d\\d\\|Unchecked\\|Unassigned"));
		assertTrue(out.contains("[Alice] Your report has been succesfully sended."));
		// Splitting with limit -1 gives one more piece than there are matches, so this counts the
		// notices: only the stored report reached Bob.
		assertEquals(1, out.split("\\[Bob\\] A new report has been sent.", -1).length - 1);
		assertTrue(out.contains("[Alice] Could not upload the report to the database."));
		assertTrue(out.contains("[console] Only players can send reports."));
		assertFalse(out.contains("[Alice] A new report has been sent."));
		assertTrue(out.contains("[Alice] Please, write the report."));
	}

	@Test
	public void checkListsReportsAndRefusesOthers() throws Exception
	{
		String out = run("join Bob op", "join Carl", "Bob /check", "Bob /report one", "Bob /report two", "Bob /check", "/check",
				"Carl /check", "Carl /status 1 done", "Carl /go 1", "Carl /assign 1 Carl");
		assertTrue(out.contains("[Bob] There are no unresolved reports."));
		// (?s) lets .* cross lines, and the newline right after the first entry puts #2 on the
		// very next line.
		assertTrue(out.matches("(?s).*\\[Bob\\] #1 by Bob on [^\n]*, status: Unchecked, assigned to: Unassigned\n\\[Bob\\] #2 by Bob .*"));
		assertTrue(out.contains("[console] You dont have permissions or you are Console."));
		assertEquals(4, out.split("\\[Carl\\] You dont have permissions or you are Console.", -1).length - 1);
		// No usage line means onCommand returned true for every command, since dispatch sends the
		// usage only on false.
		assertFalse(out.contains("/status <id> <status>"));
	}

	@Test
	public void checkIdShowsDetail() throws Exception
	{
		String out = run("join Bob op", "Bob /report broken bridge", "Bob /check 1", "Bob /check 7");
		assertTrue(out.matches("(?s).*\\[Bob\\] #1 by Bob on [^\n]*, world: world, report: broken bridge\n.*"));
		assertTrue(out.contains("[Bob] That report doesn't exist."));
	}

	@Test
	public void statusStoresWordsAndResolvedDeletes() throws Exception
	{
		// The words after the id are joined, so report 1 becomes "in progress"; a missing status
		// and a non-numeric id are refused.
		String out = run("join Bob op", "Bob /report one", "Bob /report two", "Bob /status 1 in progress", "Bob /status 1", "Bob /status x done");
		assertEquals("[1|in progress, 2|Unchecked]", rows("SELECT id, status FROM `reports`").toString());
		assertTrue(out.contains("[Bob] The report has been sucessfully set to in progress status."));
		assertTrue(out.contains("[Bob] Error while executing the command, check the syntaxis."));
		assertTrue(out.contains("[Bob] That value is not an ID number."));
		// startClean does not run between the two runs, so rows 1 and 2 remain; once both are
		// resolved the table is empty, and the next report gets id 1.
		out = run("join Bob op", "Bob /status 1 resolved", "Bob /status 2 Resolved", "Bob /report three");
		assertEquals("[1|three]", rows("SELECT id, report FROM `reports`").toString());
		assertTrue(out.contains("[Bob] The report has been sucessfully deleted due to resolved status."));
		assertTrue(out.contains("[Bob] The last resport has been deleted, rowcount of reports set to 0 now."));
	}

	@Test
	public void goTakesOpToStoredPlace() throws Exception
	{
		// 3.5, 70, -8.2 is stored as 3.0,70.0,-9.0; the second report, sent after /go 1, stores
		// the same place, so the teleport moved Bob.
		String out = run("join Bob op", "move Bob 3.5 70 -8.2 world_nether", "Bob /report lava", "move Bob 0 0 0 world", "Bob /go 1",
				"Bob /report here", "Bob /go", "Bob /go 9");
		assertEquals("[3.0,70.0,-9.0,world_nether, 3.0,70.0,-9.0,world_nether]", rows("SELECT location FROM `reports`").toString());
		assertTrue(out.contains("[Bob] You have been teleport to the 1"));
		assertTrue(out.contains("[Bob] Introduce the report ID."));
		assertTrue(out.contains("[Bob] An error has ocurred, check the parameters or if that report exists."));
	}

	@Test
	public void assignStoresNameAsTyped() throws Exception
	{
		String out = run("join Bob op", "Bob /report x", "Bob /assign 1 CarlTheMod", "Bob /assign 1");
		assertEquals("[CarlTheMod]", rows("SELECT assignment FROM `reports`").toString());
		assertTrue(out.contains("[Bob] The report number 1 has been assigned to CarlTheMod."));
		assertTrue(out.contains("[Bob] Error while executing the command, check the syntaxis."));
	}

	@Test
	public void joinRemindsOpsAfterFortyTicks() throws Exception
	{
		// Reports 1 and 3 are assigned as dave and DAVE, and Dave is expected to get a notice for
		// each. Every line before the wait is handled at tick 0, the wait counts down so /check
		// runs at tick 39, and wait 2 lets tick 40 pass.
		String out = run("join Bob op", "Bob /report a", "Bob /report b", "Bob /report c", "Bob /assign 1 dave", "Bob /assign 3 DAVE",
				"join Dave op", "join Eve", "wait 39", "/check", "wait 2");
		// /check is the only console command, so its reply marks tick 39, and the reminder must
		// come after it.
		int marker = out.indexOf("[console]");
		assertTrue(marker > 0 && out.indexOf("[Dave] There are pending unresolved reports.") > marker);
		assertEquals(2, out.split("\\[Dave\\] NOTIFICATION: There are reports unresolved that has been assigned to you.", -1).length - 1);
		assertFalse(out.contains("[Eve]"));
	}
}
