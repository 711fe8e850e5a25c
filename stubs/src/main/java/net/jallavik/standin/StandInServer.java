/* Stand-in for a Spigot server, which no registry here serves: one world, players driven by hand or by tests, plug-ins loaded from their JARs. */
package net.jallavik.standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * A Spigot 1.21.4 server with one world named "world". Everything it shows a person (messages,
 * log lines, teleports, sounds, particles, inventories) is one printed line, kept for tests too.
 */
public final class StandInServer implements Server, PluginManager {
    private final File pluginsFolder;
    private final PrintStream echo;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInWorld world = new StandInWorld(this, "world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public void sendMessage(String message) { print("console", message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    /** The server's folder holds plugins/; echo, when not null, also gets each printed line. */
    public StandInServer(File folder, PrintStream echo) {
        this.pluginsFolder = new File(folder, "plugins");
        this.echo = echo;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                StringWriter text = new StringWriter();
                text.append('[').append(record.getLevel().getName()).append("] ").append(record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(new PrintWriter(text.append(' ')));
                print(text.toString().trim());
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
    }

    static String strip(String text) { return text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", ""); }

    static String describe(Location location) {
        return String.format(Locale.ROOT, "%s %.2f %.2f %.2f", location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }

    public void print(String line) {
        output.add(line);
        if (echo != null) echo.println(line);
    }

    /** Each line of a message prints on its own, naming its recipient, with colour codes stripped. */
    void print(String recipient, String message) {
        for (String line : strip(message).split("\n", -1)) print("[" + recipient + "] " + line);
    }

    public List<String> output() { return output; }
    public StandInWorld world() { return world; }

    // Plug-ins

    /** Loads a plug-in from a class loader that holds it and enables it; it stays listed even if enabling fails. */
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        JavaPlugin plugin = JavaPluginLoader.load(this, loader, pluginsFolder);
        plugins.add(plugin);
        JavaPluginLoader.enablePlugin(plugin);
        return plugin;
    }

    /** Each JAR gets its own class loader with the server's as parent. */
    public JavaPlugin load(File jar) throws IOException, ReflectiveOperationException {
        return load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
    }

    /** Disables the plug-ins, last loaded first. */
    public void shutdown() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins);
        Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) disablePlugin(plugin);
    }

    boolean permissionDefault(String permission, boolean op) {
        for (JavaPlugin plugin : plugins) {
            String value = plugin.isEnabled() ? plugin.getDescription().getPermissionDefaults().get(permission) : null;
            if (value == null) continue;
            value = value.toLowerCase(Locale.ROOT).replace(" ", "");
            return value.equals("true") || (value.equals("op") && op) || (value.equals("notop") && !op);
        }
        return op;
    }

    // Players

    /** The UUID comes from the name, as on an offline-mode server, so a name is the same player after a restart. */
    public StandInPlayer join(String name, double x, double y, double z) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, id, new Location(world, x, y, z));
        players.put(name.toLowerCase(Locale.ROOT), player);
        print(name + " joined at " + describe(player.getLocation()));
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.quit();
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        print(player.getName() + " left");
    }

    /** An online player by name, or null. */
    public StandInPlayer player(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    public void tick() { scheduler.tick(); }

    // Commands

    /** Runs a command line, with or without its leading slash, as the sender. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage("Usage: /" + words[0]);
        }
    }

    /** Completions for the last, partly typed word of a command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = words.length < 2 ? null : command(words[0]);
        return command == null ? Collections.<String>emptyList() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.isEnabled() ? plugin.getCommand(label) : null;
            if (command != null) return command;
        }
        return null;
    }

    // Server

    @Override public String getName() { return "Stand-in"; }
    @Override public String getVersion() { return "stand-in (MC: 1.21.4)"; }
    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandInInventory(owner, size, title); }

    // PluginManager

    /** Each @EventHandler method with one event parameter joins the HandlerList of its event type. */
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            registerEvent(type, listener, handler.priority(), (target, event) -> {
                if (!type.isInstance(event)) return;
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
                }
            }, plugin, handler.ignoreCancelled());
        }
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + event.getSimpleName() + " while not enabled");
        handlers(event).register(listener, priority, executor, plugin, ignoreCancelled);
    }

    /** The HandlerList from the static getHandlerList() of the event class or the nearest superclass with one. */
    private static HandlerList handlers(Class<?> event) {
        for (Class<?> type = event; type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // Try the superclass.
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException(event.getName() + " has no static getHandlerList method");
    }

    @Override public void callEvent(Event event) { event.getHandlers().call(event); }

    /** PlaceholderAPI's stand-in is built in, so it always reports as enabled. */
    @Override public boolean isPluginEnabled(String name) {
        if (name.equals("PlaceholderAPI")) return true;
        for (JavaPlugin plugin : plugins) if (plugin.getName().equals(name)) return plugin.isEnabled();
        return false;
    }

    /** Disables the plug-in, then drops its tasks and listeners. */
    @Override public void disablePlugin(Plugin plugin) {
        JavaPluginLoader.disablePlugin(plugin);
        scheduler.cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }
}
