/*
 * Loads the plug-in named by plugin.yml and turns typed lines into joins, quits, chat messages,
 * commands and tab completions, printing whatever a sender receives.
 */
package dev.zendelio.console;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server, which can't be had here: it loads the plug-in that plugin.yml on
 * the classpath names, and turns each typed line into a join, quit, chat message, command or tab
 * completion (the README gives the lines). Everything a player or the console receives is printed
 * as "[NAME] text".
 */
public final class ConsoleServer implements Server, PluginManager {

    private record Registered(Listener listener, Method method, EventHandler handler) {
    }

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final CommandSender console = new Sender("CONSOLE", Set.of("*"));
    private final Plugin plugin;

    /** Loads and enables the plug-in, its data folder under the given plugins folder. */
    public ConsoleServer(File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin loaded = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        // Commands are found by name or alias in any case, as a server's command map does.
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), loaded);
            commands.put(command.getName().toLowerCase(), command);
            if (entry.getValue().get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
            }
        }
        Bukkit.setServer(this);
        loaded.init(this, description, new File(pluginsFolder, description.getName()));
        plugin = loaded;
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.handle(line)) {
                return;
            }
        }
        server.handle("stop");
    }

    /** Carries out one typed line; false once the line has stopped the server. */
    public boolean handle(String line) {
        String[] words = line.split(" ");
        String name = words.length > 1 ? words[1].toLowerCase() : "";
        int colon = line.indexOf(": ");
        Player speaker = colon > 0 ? players.get(line.substring(0, colon).toLowerCase()) : null;
        if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (words[0].equals("join") && words.length > 1) {
            Set<String> permissions = new HashSet<>(Arrays.asList(words).subList(2, words.length));
            players.put(name, new OnlinePlayer(words[1], permissions));
        } else if (words[0].equals("quit") && players.containsKey(name)) {
            callEvent(new PlayerQuitEvent(players.remove(name), null));
        } else if (words[0].equals("tab") && players.containsKey(name) && line.contains("/")) {
            command(players.get(name), line.substring(line.indexOf('/') + 1), true);
        } else if (line.startsWith("/")) {
            command(console, line.substring(1), false);
        } else if (speaker != null) {
            chat(speaker, line.substring(colon + 2));
        } else if (!line.isBlank()) {
            System.out.println("Unknown line or offline player; the README gives the lines.");
        }
        return true;
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            command(player, text.substring(1), false);
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, new LinkedHashSet<>(players.values()));
        callEvent(event);
        if (!event.isCancelled()) {
            event.getRecipients().forEach(recipient -> recipient.sendMessage("<" + player.getName() + "> " + text));
        }
    }

    /** Runs a command line typed without its slash, or prints the completions that it is given. */
    private void command(CommandSender sender, String text, boolean tab) {
        String[] parts = text.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + parts[0]);
        } else if (tab) {
            System.out.println("tab: " + command.tabComplete(sender, parts[0], args));
        } else {
            command.execute(sender, parts[0], args);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public Player getPlayer(String name) {
        Player found = players.get(name.toLowerCase());
        for (Player player : players.values()) {
            // The shortest name that starts with the given text is the closest match.
            boolean starts = player.getName().toLowerCase().startsWith(name.toLowerCase());
            if (starts && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                handlers.add(new Registered(listener, method, handler));
            }
        }
        handlers.sort(Comparator.comparing(registered -> registered.handler().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Registered registered : handlers) {
            boolean cancelled = event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (!registered.method().getParameterTypes()[0].isInstance(event)
                    || cancelled && registered.handler().ignoreCancelled()) {
                continue;
            }
            try {
                registered.method().invoke(registered.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Bukkit logs a handler's exception and goes on to the next handler. This stub
                // throws instead, ending the line being handled.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }

    /** The console or a player: prints what it receives and holds the permissions it was given. */
    private static class Sender implements CommandSender {

        private final String name;
        private final Set<String> permissions;

        Sender(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains("*") || permissions.contains(permission);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** A joined player, with the UUID that an offline-mode server would give that name. */
    private static final class OnlinePlayer extends Sender implements Player {

        private final UUID uuid;

        OnlinePlayer(String name, Set<String> permissions) {
            super(name, permissions);
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }
    }
}
