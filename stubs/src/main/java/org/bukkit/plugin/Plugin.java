package org.bukkit.plugin;

/**
 * Stand-in for the Bukkit API's Plugin: what a server starts and stops.
 */
public interface Plugin {

    void onEnable();

    void onDisable();
}
