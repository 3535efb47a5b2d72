package org.bukkit.event;

/**
 * Stand-in for the Bukkit API's Cancellable: an event that a handler can stop.
 */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
