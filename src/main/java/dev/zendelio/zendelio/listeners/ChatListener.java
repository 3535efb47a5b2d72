/*
 * Screens chat from players without zendelio.bypass through four checks in a fixed order:
 * cooldown, duplicate, caps and word filter, each switched on or off in config. The first check
 * that fires cancels the event, messages the sender, alerts zendelio.notify holders, optionally
 * logs to console and ends the handler. Only a message that passes every enabled check is stored
 * as the player's last message in SpamDataManager. A player's data is dropped when they quit.
 */
package dev.zendelio.zendelio.listeners;

import dev.zendelio.zendelio.ZendeLio;
import dev.zendelio.zendelio.managers.SpamDataManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {

    private final ZendeLio plugin;

    public ChatListener(ZendeLio plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this handler before other listeners, so they see the cancellation.
     * ignoreCancelled skips chat already cancelled by others. This event can fire off the main
     * server thread.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // Bypass holders skip every check, and their messages are never recorded as a last
        // message.
        if (player.hasPermission("zendelio.bypass")) {
            return;
        }

        String message = event.getMessage();
        // Config values are read per message below, so a reload takes effect without
        // re-registering the listener.
        SpamDataManager.PlayerChatData data = plugin.getSpamDataManager().getData(player.getUniqueId());

        if (plugin.getConfig().getBoolean("cooldown.enabled", true)) {
            long delayMs = plugin.getConfig().getLong("cooldown.delay-ms", 1500);
            // A true result means the message came too soon. The delay defaults to 1500 ms, and
            // the early return keeps later checks from running on a flood.
            if (data.checkCooldown(delayMs)) {
                event.setCancelled(true);
                sendSpamMessage(player, "cooldown-spam");
                notifyAdmins(player, "message cooldown");
                logSpam(player, "message cooldown (flood)");
                return;
            }
        }

        if (plugin.getConfig().getBoolean("duplicate.enabled", true)) {
            int maxRepeats = plugin.getConfig().getInt("duplicate.max-repeats", 2);
            int windowSec = plugin.getConfig().getInt("duplicate.time-window", 30);
            // The repeat limit and the window in seconds are handed to the player's data object,
            // which decides whether this text counts as a repeat.
            if (data.checkDuplicate(message, maxRepeats, windowSec)) {
                event.setCancelled(true);
                sendSpamMessage(player, "duplicate-spam");
                notifyAdmins(player, "duplicate message");
                logSpam(player, "duplicate message");
                return;
            }
        }

        if (plugin.getConfig().getBoolean("caps.enabled", true)) {
            int minLength = plugin.getConfig().getInt("caps.min-length", 6);
            int maxCapsPercent = plugin.getConfig().getInt("caps.max-caps-percent", 70);
            // Both conditions must hold, and the comparison is >=, so exactly 70% is blocked. E.g.
            // "HELLO!!" has length 7 and 5 of 5 letters uppercase, giving 100, so it is blocked.
            // "HELLO there" gives 5 of 10, which is 50, so it passes.
            if (message.length() >= minLength && getCapsPercent(message) >= maxCapsPercent) {
                event.setCancelled(true);
                sendSpamMessage(player, "caps-spam");
                notifyAdmins(player, "excessive caps");
                logSpam(player, "excessive caps");
                return;
            }
        }

        if (plugin.getConfig().getBoolean("word-filter.enabled", false)) {
            List<String> bannedWords = plugin.getConfig().getStringList("word-filter.banned-words");
            // Both sides are lowercased for a case-insensitive substring test, so the banned word
            // "bad" also blocks "Badge".
            String lowerMsg = message.toLowerCase();
            for (String word : bannedWords) {
                // Empty entries are skipped because every string contains the empty string, so one
                // blank entry would block all chat.
                if (!word.isEmpty() && lowerMsg.contains(word.toLowerCase())) {
                    event.setCancelled(true);
                    sendSpamMessage(player, "word-blocked");
                    notifyAdmins(player, "banned word");
                    logSpam(player, "banned word: " + word);
                    return;
                }
            }
        }

        // This line is reached only when no check cancelled, so blocked messages never become the
        // stored last message.
        data.setLastMessage(message);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Quitting drops the player's data, so the data manager only holds players who are online.
        plugin.getSpamDataManager().clearPlayer(event.getPlayer().getUniqueId());
    }

    private void sendSpamMessage(Player player, String configKey) {
        // Any missing messages key falls back to "&cDo not spam!".
        String raw = plugin.getConfig().getString("messages." + configKey, "&cDo not spam!");
        player.sendMessage(ZendeLio.colorize(raw));
    }

    private void notifyAdmins(Player spammer, String reason) {
        // The default text has no {reason}, so the reason is shown only if the configured message
        // includes that placeholder.
        String raw = plugin.getConfig().getString("messages.admin-notify",
                "&8[&bZendeLio&8] &7{player} &fwas blocked for spamming.");
        String msg = ZendeLio.colorize(raw
                .replace("{player}", spammer.getName())
                .replace("{reason}", reason));
        for (Player online : Bukkit.getOnlinePlayers()) {
            // The spammer is excluded even if they hold zendelio.notify.
            if (online.hasPermission("zendelio.notify") && !online.equals(spammer)) {
                online.sendMessage(msg);
            }
        }
    }

    private void logSpam(Player player, String reason) {
        if (plugin.getConfig().getBoolean("logging.log-to-console", true)) {
            String format = plugin.getConfig().getString("logging.log-format",
                    "[ZendeLio] {player} was blocked: {reason}");
            plugin.getLogger().info(format
                    .replace("{player}", player.getName())
                    .replace("{reason}", reason));
        }
    }

    /**
     * Only letters are counted, so digits, spaces and punctuation neither raise nor lower the
     * ratio.
     */
    private int getCapsPercent(String message) {
        int total = 0;
        int caps = 0;
        for (char c : message.toCharArray()) {
            if (Character.isLetter(c)) {
                total++;
                if (Character.isUpperCase(c)) {
                    caps++;
                }
            }
        }
        // A message with no letters, e.g. "!!!!!!", scores 0 and never trips the caps check.
        if (total == 0) {
            return 0;
        }
        // The result is truncated, not rounded, e.g. 2 capitals out of 3 letters gives 66.
        return (int) ((double) caps / total * 100);
    }
}
