/*
 * Main plugin class. On enable it writes the default config, creates the shared spam data store,
 * registers the chat listener and binds the zendelio command's executor and tab completer. The
 * listener and the command reach the store through getSpamDataManager each time they use it.
 * Reloading and disabling both empty the store.
 */
package dev.zendelio.zendelio;

import dev.zendelio.zendelio.commands.ZendeLioCommand;
import dev.zendelio.zendelio.listeners.ChatListener;
import dev.zendelio.zendelio.managers.SpamDataManager;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class ZendeLio extends JavaPlugin {

    /**
     * Assigned in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static ZendeLio instance;
    private SpamDataManager spamDataManager;

    @Override
    public void onEnable() {
        instance = this;
        // Runs before anything reads the config, so the bundled defaults are on disk the first
        // time the listener or command looks up a key.
        saveDefaultConfig();

        spamDataManager = new SpamDataManager(this);

        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        ZendeLioCommand cmdExecutor = new ZendeLioCommand(this);
        getCommand("zendelio").setExecutor(cmdExecutor);
        getCommand("zendelio").setTabCompleter(cmdExecutor);

        getLogger().info("ZendeLio v" + getDescription().getVersion() + " has been enabled!");
        getLogger().info("Anti-spam protection is now active.");
    }

    @Override
    public void onDisable() {
        // The null check covers an onDisable that runs after onEnable stopped before the store was
        // created.
        if (spamDataManager != null) {
            spamDataManager.clearAll();
        }
        getLogger().info("ZendeLio has been disabled.");
    }

    public static ZendeLio getInstance() {
        return instance;
    }

    public SpamDataManager getSpamDataManager() {
        return spamDataManager;
    }

    /**
     * The config is re-read first, then all tracked chat data is dropped, so every player's checks
     * start fresh under the new settings.
     */
    public void reloadPlugin() {
        reloadConfig();
        if (spamDataManager != null) {
            spamDataManager.clearAll();
        }
    }

    /**
     * An '&' followed by a colour or format code becomes a Minecraft colour code, e.g. "&aHi"
     * shows "Hi" in green.
     */
    public static String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
