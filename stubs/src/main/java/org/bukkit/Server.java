package org.bukkit;

import java.util.Collection;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for the Bukkit API's Server: the members that the plug-in and the console server call.
 */
public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    /** An online player whose name is the given one in any case, else the closest that starts with it. */
    Player getPlayer(String name);

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);
}
