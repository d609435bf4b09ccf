// Stand-in of the Bukkit API.
package org.bukkit;

/**
 * Each colour prints as the code the server sends: the section sign and one character.
 */
public enum ChatColor
{
	DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7"+code;
	}
}
