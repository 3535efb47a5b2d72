package org.bukkit.event;

/**
 * Stand-in for the Bukkit API's Event: anything a server hands to the listeners' handlers.
 */
public abstract class Event {
}
