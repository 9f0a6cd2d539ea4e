/* Stand-in for the Bukkit API, written from this project's callers: a class holding event methods. */
package org.bukkit.event;

public interface Listener {
}
