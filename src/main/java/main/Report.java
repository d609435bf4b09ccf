package main;

import org.bukkit.ChatColor;

/**
 * One stored report, as /check lists it and as /check <id> shows it.
 */
public class Report
{
	private final int ID;
	private final String report;
	private final String username;
	private final String date;
	private final String location;
	private final String status;
	private final String assignment;

	public Report(int ID, String report, String username, String date, String location, String status, String assignment)
	{
		this.ID = ID;
		this.report = report;
		this.username = username;
		this.date = date;
		this.location = location;
		this.status = status;
		this.assignment = assignment;
	}

	public String getAssignment()
	{
		return assignment;
	}

	/**
	 * One line: id, author, date, status and assignment.
	 */
	public String toStringGlobal()
	{
		return ChatColor.GOLD+"#"+ID+ChatColor.GRAY+" by "+ChatColor.YELLOW+username+ChatColor.GRAY+" on "+date+", status: "+ChatColor.GREEN+status+ChatColor.GRAY+", assigned to: "+ChatColor.YELLOW+assignment;
	}

	/**
	 * The line of the list, then the world and the report's text.
	 */
	public String toStringDetail()
	{
		return toStringGlobal()+ChatColor.GRAY+", world: "+ChatColor.YELLOW+location+ChatColor.GRAY+", report: "+ChatColor.WHITE+report;
	}
}
