package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for the Bukkit API's Player, with getUniqueId, which the real API inherits.
 */
public interface Player extends CommandSender {

    UUID getUniqueId();
}
