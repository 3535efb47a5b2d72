package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in for the Bukkit API's PlayerQuitEvent; the quit message is not kept, since nothing
 * reads it.
 */
public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
    }
}
