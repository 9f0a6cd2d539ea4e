/* Stand-in for the Bukkit API, written from this project's callers: a command that a plug-in declares. */
package org.bukkit.command;

public class Command {
}
