package org.bukkit.event;

/**
 * Stand-in for the Bukkit API's EventPriority, with the priorities used here; handlers run in this
 * order.
 */
public enum EventPriority {
    LOWEST,
    NORMAL
}
