/* Stand-in for the Bukkit API, which no registry here serves: only what Paragon Elevators and adventure-platform-bukkit call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Loads a plug-in as a server does: plugin.yml, then the main class with its data folder plugins/&lt;name&gt;/. */
public final class JavaPluginLoader {
    private JavaPluginLoader() {}

    /** The loader holds the plug-in: its plugin.yml, classes and resources. */
    public static JavaPlugin load(Server server, ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        URL url = loader instanceof URLClassLoader ? ((URLClassLoader) loader).findResource("plugin.yml") : loader.getResource("plugin.yml");
        if (url == null) throw new IOException("plugin.yml is missing");
        PluginDescriptionFile description;
        try (InputStream in = url.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), loader);
        plugin.onLoad();
        return plugin;
    }

    /** A failure in onEnable is logged and leaves the plug-in disabled. */
    public static void enablePlugin(Plugin plugin) {
        JavaPlugin java = (JavaPlugin) plugin;
        plugin.getServer().getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            java.setEnabled(true);
        } catch (Throwable error) {
            plugin.getServer().getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), error);
            plugin.getServer().getPluginManager().disablePlugin(plugin);
        }
    }

    public static void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getServer().getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable error) {
            plugin.getServer().getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), error);
        }
    }
}
