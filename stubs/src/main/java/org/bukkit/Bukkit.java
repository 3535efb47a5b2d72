package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API's static gateway, which hands each call on to the running server.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /** Unlike the real API this may be set again, so each test can start its own server. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }
}
