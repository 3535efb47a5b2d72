package org.bukkit.command;

/**
 * Stand-in for the Bukkit API's CommandSender, with hasPermission, which the real API inherits.
 */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
