/*
 * Handles /zendelio for holders of zendelio.admin. It dispatches on the lowercased first argument
 * to reload, info, clear or help. Replies come from config keys under messages, with built-in
 * defaults, and each one is passed through ZendeLio.colorize before sending. Tab completion
 * suggests subcommand names, or online player names after clear, and only to the same permission
 * holders. onCommand returns true on every path, so Bukkit never prints the plugin.yml usage text.
 */
package dev.zendelio.zendelio.commands;

import dev.zendelio.zendelio.ZendeLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /zendelio and its tab completion; every subcommand requires zendelio.admin.
 */
public class ZendeLioCommand implements CommandExecutor, TabCompleter {

    /**
     * Config is read through the plugin on every call, so text changed by a reload shows up at
     * once.
     */
    private final ZendeLio plugin;

    public ZendeLioCommand(ZendeLio plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission test comes before any argument handling, so a sender without it is
        // refused even for help or a bare /zendelio.
        if (!sender.hasPermission("zendelio.admin")) {
            String noPerms = plugin.getConfig().getString("messages.no-permission",
                    "&c[ZendeLio] You do not have permission to do that.");
            sender.sendMessage(ZendeLio.colorize(noPerms));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, e.g. "/zendelio RELOAD" matches
        // "reload".
        switch (args[0].toLowerCase()) {
            case "reload":
                // The reload runs before the success message is read, so that message comes from
                // the freshly loaded config.
                plugin.reloadPlugin();
                String reloadMsg = plugin.getConfig().getString("messages.reload-success",
                        "&a[ZendeLio] Configuration reloaded successfully!");
                sender.sendMessage(ZendeLio.colorize(reloadMsg));
                break;

            case "info":
                String header = plugin.getConfig().getString("messages.info-header",
                        "&8&m----&r &b&lZendeLio &r&8&m----");
                // The {version} placeholder is filled in before colorize runs, using the version
                // from the plugin description.
                String version = plugin.getConfig().getString("messages.info-version",
                        "&7Version: &f{version}").replace("{version}", plugin.getDescription().getVersion());
                String status = plugin.getConfig().getString("messages.info-status",
                        "&7Status: &aActive");

                sender.sendMessage(ZendeLio.colorize(header));
                sender.sendMessage(ZendeLio.colorize(version));
                sender.sendMessage(ZendeLio.colorize(status));
                sender.sendMessage(ZendeLio.colorize("&7Tracked players: &f" +
                        plugin.getSpamDataManager().getTrackedCount()));
                // Same defaults as the chat listener, so a missing key shows what the listener does.
                sender.sendMessage(ZendeLio.colorize("&7Duplicate check: " +
                        (plugin.getConfig().getBoolean("duplicate.enabled", true) ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(ZendeLio.colorize("&7Cooldown check: " +
                        (plugin.getConfig().getBoolean("cooldown.enabled", true) ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(ZendeLio.colorize("&7Caps check: " +
                        (plugin.getConfig().getBoolean("caps.enabled", true) ? "&aEnabled" : "&cDisabled")));
                sender.sendMessage(ZendeLio.colorize("&7Word filter: " +
                        (plugin.getConfig().getBoolean("word-filter.enabled", false) ? "&aEnabled" : "&cDisabled")));
                break;

            case "clear":
                // Without a player name the usage line is shown and nothing is cleared.
                if (args.length < 2) {
                    sender.sendMessage(ZendeLio.colorize("&c[ZendeLio] Usage: /zendelio clear <player>"));
                    return true;
                }
                // Bukkit.getPlayer only finds online players. Since ChatListener already clears
                // data on quit, an offline name simply gets the not-found message.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    String notFound = plugin.getConfig().getString("messages.clear-not-found",
                            "&c[ZendeLio] Player not found or has no spam data.");
                    sender.sendMessage(ZendeLio.colorize(notFound));
                    return true;
                }
                // clearPlayer's boolean decides the reply. A player who is online but has no
                // stored data gets the same not-found text as an unknown name.
                boolean cleared = plugin.getSpamDataManager().clearPlayer(target.getUniqueId());
                if (cleared) {
                    String clearMsg = plugin.getConfig().getString("messages.clear-success",
                            "&a[ZendeLio] Cleared spam data for player: &f{player}")
                            .replace("{player}", target.getName());
                    sender.sendMessage(ZendeLio.colorize(clearMsg));
                } else {
                    String notFound = plugin.getConfig().getString("messages.clear-not-found",
                            "&c[ZendeLio] Player not found or has no spam data.");
                    sender.sendMessage(ZendeLio.colorize(notFound));
                }
                break;

            case "help":
                sendHelp(sender);
                break;

            // Any other first argument lands here, e.g. "/zendelio foo".
            default:
                String unknown = plugin.getConfig().getString("messages.unknown-command",
                        "&c[ZendeLio] Unknown command. Use /zendelio help.");
                sender.sendMessage(ZendeLio.colorize(unknown));
                break;
        }

        return true;
    }

    /**
     * The help lines are fixed text and are not read from config.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ZendeLio.colorize("&8&m--------&r &b&lZendeLio Help &r&8&m--------"));
        sender.sendMessage(ZendeLio.colorize("&e/zendelio reload &7- Reload configuration"));
        sender.sendMessage(ZendeLio.colorize("&e/zendelio info &7- Show plugin status"));
        sender.sendMessage(ZendeLio.colorize("&e/zendelio clear <player> &7- Clear player spam data"));
        sender.sendMessage(ZendeLio.colorize("&e/zendelio help &7- Show this help menu"));
        sender.sendMessage(ZendeLio.colorize("&7Alias: &f/fg"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // An empty list, rather than null, is returned when nothing matches; Bukkit treats null as
        // a request to fall back to its own player-name suggestions.
        List<String> completions = new ArrayList<>();

        if (!sender.hasPermission("zendelio.admin")) {
            return completions;
        }

        // The first argument is prefix-matched against the subcommands, e.g. "re" gives only
        // "reload", and an empty argument gives all four.
        if (args.length == 1) {
            List<String> subCmds = Arrays.asList("reload", "info", "clear", "help");
            for (String sub : subCmds) {
                if (sub.startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("clear")) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(p.getName());
                }
            }
        }

        return completions;
    }
}
