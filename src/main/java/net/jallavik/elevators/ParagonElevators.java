/*
 * Starts the plugin: it detects the server environment and builds a compatibility layer, then
 * creates the floor-name, statistics, preference and menu services before loading config and
 * building the elevator service. Listeners and the command receive this instance and read services
 * back through its getters, so every field is set before they are registered. A reload rebuilds
 * only the parsed config, the menu contents and the elevator service, while the stores created at
 * startup persist. Protection hooks sit in a concurrent list that other code may change at any
 * time.
 */
package net.jallavik.elevators;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jallavik.elevators.command.ElevatorCommand;
import net.jallavik.elevators.compat.CompatibilityFactory;
import net.jallavik.elevators.compat.ServerCompatibility;
import net.jallavik.elevators.compat.version.ServerEnvironment;
import net.jallavik.elevators.config.ConfigLoader;
import net.jallavik.elevators.config.PluginConfig;
import net.jallavik.elevators.elevator.ElevatorService;
import net.jallavik.elevators.floor.FloorNameStore;
import net.jallavik.elevators.integration.ElevatorProtectionHook;
import net.jallavik.elevators.integration.ParagonElevatorsExpansion;
import net.jallavik.elevators.listener.ElevatorMenuListener;
import net.jallavik.elevators.listener.ElevatorMovementListener;
import net.jallavik.elevators.menu.ElevatorMenuService;
import net.jallavik.elevators.player.PlayerPreferenceStore;
import net.jallavik.elevators.stats.StatisticsService;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin entry point. Owns long-lived services and wires listeners/commands.
 */
public final class ParagonElevators extends JavaPlugin {

    private ServerCompatibility compatibility;
    private ServerEnvironment serverEnvironment;
    private PluginConfig pluginConfig;
    private ElevatorService elevatorService;
    private FloorNameStore floorNameStore;
    private ElevatorMenuService elevatorMenuService;
    private StatisticsService statisticsService;
    private PlayerPreferenceStore playerPreferenceStore;
    private Runnable unregisterExpansion;
    /**
     * Copy-on-write means that anything iterating the hooks sees a stable snapshot while other
     * code registers or unregisters hooks.
     */
    private final List<ElevatorProtectionHook> protectionHooks = new CopyOnWriteArrayList<>();

    @Override
    public void onEnable() {
        serverEnvironment = ServerEnvironment.detect(getServer());
        compatibility = CompatibilityFactory.create(this, serverEnvironment);
        // A null compatibility layer means no supported environment was found, so the plugin
        // disables itself before any service or listener exists; this is why onDisable null-checks
        // each field.
        if (compatibility == null) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        saveDefaultConfig();
        floorNameStore = new FloorNameStore(this);
        statisticsService = new StatisticsService(this);
        playerPreferenceStore = new PlayerPreferenceStore(this);
        // The bundled menu.yml is copied only when it is absent, so an edited file on disk is
        // kept, and this happens before the menu service is built.
        if (!new File(getDataFolder(), "menu.yml").exists()) {
            saveResource("menu.yml", false);
        }
        elevatorMenuService = new ElevatorMenuService(this);
        // This runs after the menu service exists, so its reload is not skipped, and before
        // listeners register, so they never see a null config or elevator service.
        reloadPluginState();

        getServer().getPluginManager().registerEvents(new ElevatorMovementListener(this), this);
        getServer().getPluginManager().registerEvents(new ElevatorMenuListener(this), this);

        ElevatorCommand commandExecutor = new ElevatorCommand(this);
        PluginCommand command = getCommand("elevators");
        if (command != null) {
            command.setExecutor(commandExecutor);
            command.setTabCompleter(commandExecutor);
            // PlaceholderAPI is optional, and LinkageError is caught so that missing or mismatched
            // classes only log a warning instead of aborting startup.
            if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                try {
                    ParagonElevatorsExpansion expansion = new ParagonElevatorsExpansion(this);
                    if (expansion.register()) {
                        // This is stored only after a successful registration, so onDisable
                        // unregisters just an expansion that was actually registered.
                        unregisterExpansion = () -> expansion.unregister();
                        getLogger().info("PlaceholderAPI integration enabled.");
                    } else {
                        getLogger().warning("PlaceholderAPI expansion registration was rejected.");
                    }
                } catch (LinkageError | RuntimeException ex) {
                    getLogger().warning("PlaceholderAPI integration unavailable on this installation: " + ex);
                }
            }
            getLogger().info("Paragon Elevators " + getDescription().getVersion() + " enabled. Author: Example Studio");
        } else {
            getLogger().severe("Command 'elevators' is missing from plugin.yml. Disabling plugin.");
            // Disabling here triggers onDisable, which shuts down the elevator service that was
            // already built above.
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        // Every step is guarded because onEnable may have stopped early, and the compatibility
        // layer is closed last.
        if (elevatorService != null) {
            elevatorService.shutdown();
        }
        if (unregisterExpansion != null) {
            try {
                unregisterExpansion.run();
            } catch (RuntimeException | LinkageError ex) {
                getLogger().warning("Could not unregister PlaceholderAPI expansion: " + ex);
            }
        }
        if (compatibility != null) {
            compatibility.close();
        }
    }

    public void reloadPluginState() {
        // The old elevator service is shut down before its replacement is built, so two instances
        // never run at once.
        if (elevatorService != null) {
            elevatorService.shutdown();
        }
        reloadConfig();
        // The config is reread from disk and then parsed with the compatibility layer passed in.
        pluginConfig = ConfigLoader.from(getConfig(), getLogger(), compatibility);
        // This guard skips the menu reload if the menu service has not been built yet.
        if (elevatorMenuService != null) {
            elevatorMenuService.reload();
        }
        elevatorService = new ElevatorService(this, pluginConfig, floorNameStore);
    }

    public ServerCompatibility getCompatibility() {
        return compatibility;
    }

    public ServerEnvironment getServerEnvironment() {
        return serverEnvironment;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public ElevatorService getElevatorService() {
        return elevatorService;
    }

    public FloorNameStore getFloorNameStore() {
        return floorNameStore;
    }

    public ElevatorMenuService getElevatorMenuService() {
        return elevatorMenuService;
    }

    public StatisticsService getStatisticsService() {
        return statisticsService;
    }

    public PlayerPreferenceStore getPlayerPreferenceStore() {
        return playerPreferenceStore;
    }

    public void registerProtectionHook(ElevatorProtectionHook hook) {
        // Null hooks are ignored, and the contains check keeps each hook registered only once.
        if (hook != null && !protectionHooks.contains(hook)) {
            protectionHooks.add(hook);
        }
    }

    public void unregisterProtectionHook(ElevatorProtectionHook hook) {
        protectionHooks.remove(hook);
    }

    public List<ElevatorProtectionHook> getProtectionHooks() {
        // This returns a read-only view of the live list, so callers see later registrations but
        // cannot add or remove hooks through it.
        return Collections.unmodifiableList(protectionHooks);
    }
}
