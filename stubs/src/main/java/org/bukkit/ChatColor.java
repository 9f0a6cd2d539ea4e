/* Stand-in for the Bukkit API, written from this project's callers: the chat colours it uses. */
package org.bukkit;

public enum ChatColor {
	GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), GOLD('6');

	private static final char SECTION = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + SECTION + code;
	}

	/** Turns alt followed by a colour or format code (0-9, a-f, k-o, r) into the section sign and that code. */
	public static String translateAlternateColorCodes(char alt, String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == alt && "0123456789abcdefklmnor".indexOf(chars[i + 1]) >= 0) {
				chars[i] = SECTION;
			}
		}
		return new String(chars);
	}
}
