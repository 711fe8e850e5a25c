/*
 * Runs the elevators command and its tab completion. onCommand matches the first argument against
 * each subcommand without regard to case, in one chain of checks. Each branch checks the sender
 * kind and permission, calls one of the plugin's services (preferences, elevator lookup, floor
 * names, statistics or diagnostics) and replies in tag-formatted text through the compatibility
 * adapter's sendMessage. Every branch returns true, so the server never falls back to printing the
 * command's own usage. Tab completion offers only first-word subcommands, gated by the same
 * permission nodes.
 */
package net.jallavik.elevators.command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.jallavik.elevators.ParagonElevators;
import net.jallavik.elevators.config.ElevatorType;
import net.jallavik.elevators.core.Numbers;
import net.jallavik.elevators.diagnostic.ConfigDiagnostics;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Holds no state of its own beyond the plugin handle, so the services and config are fetched
 * afresh from the plugin on every call.
 */
public final class ElevatorCommand implements CommandExecutor, TabCompleter {
    /**
     * Matches a whole name made of one or more letters, digits, spaces, underscores, dots,
     * apostrophes or hyphens, so "Sky Lobby 2" passes and "Roof!" fails. An empty string fails
     * because at least one character is needed.
     */
    private static final Pattern VALID_FLOOR_NAME = Pattern.compile("[A-Za-z0-9 _.'-]+");

    private final ParagonElevators plugin;

    public ElevatorCommand(ParagonElevators plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The zero-length test comes first so that args[0] is never read from an empty array.
        if (args.length == 0 || args[0].equalsIgnoreCase("info")) {
            plugin.getCompatibility().sendMessage(sender,
                    "<aqua><bold>Paragon Elevators</bold></aqua> <gray>" + plugin.getDescription().getVersion()
                            + "</gray>\n"
                            + "<white>Author:</white> <gray>Example Studio</gray>\n"
                            + "<white>Travel:</white> <gray>Jump up, sneak down.</gray>\n"
                            + "<white>Floors:</white> <gray>/elevators name <name>, /elevators unname, /elevators floor</gray>");
            return true;
        }

        // These four words share the player and permission checks and differ only in how they
        // change the stored preference.
        if (args[0].equalsIgnoreCase("toggle") || args[0].equalsIgnoreCase("on") || args[0].equalsIgnoreCase("off")
                || args[0].equalsIgnoreCase("status")) {
            if (!(sender instanceof Player)) {
                plugin.getCompatibility().sendMessage(sender, "<red>This command must be used by a player.</red>");
                return true;
            }
            Player player = (Player) sender;
            if (!player.hasPermission("paragonelevators.toggle")) {
                plugin.getCompatibility().sendMessage(player, message("messages.no-permission"));
                return true;
            }

            // The current value is read first so that "status" can report it without changing
            // anything.
            boolean enabled = plugin.getPlayerPreferenceStore().isEnabled(player.getUniqueId());
            if (args[0].equalsIgnoreCase("toggle")) {
                // toggle returns the new state, which then decides the reply and whether pending
                // travel is cancelled.
                enabled = plugin.getPlayerPreferenceStore().toggle(player.getUniqueId());
            } else if (args[0].equalsIgnoreCase("on")) {
                plugin.getPlayerPreferenceStore().setEnabled(player.getUniqueId(), true);
                enabled = true;
            } else if (args[0].equalsIgnoreCase("off")) {
                plugin.getPlayerPreferenceStore().setEnabled(player.getUniqueId(), false);
                enabled = false;
            }

            // Turning participation off cancels any pending trip and closes whatever inventory
            // view the player has open.
            if (!enabled) {
                plugin.getElevatorService().cancelPending(player);
                player.closeInventory();
            }
            // The status flag picks the status message, which shows the state rather than saying
            // it changed.
            sendParticipationMessage(player, enabled, args[0].equalsIgnoreCase("status"));
            return true;
        }

        // Reload has no player check, so the console can run it as well.
        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("paragonelevators.reload")) {
                plugin.getCompatibility().sendMessage(sender, message("messages.no-permission"));
                return true;
            }
            // The reload runs before the confirmation is built and sent.
            plugin.reloadPluginState();
            plugin.getCompatibility().sendMessage(sender, message("messages.reloaded"));
            return true;
        }

        if (args[0].equalsIgnoreCase("menu")) {
            if (!(sender instanceof Player)) {
                plugin.getCompatibility().sendMessage(sender, "<red>This command must be used by a player.</red>");
                return true;
            }
            Player player = (Player) sender;
            if (!player.hasPermission("paragonelevators.menu")) {
                plugin.getCompatibility().sendMessage(player, message("messages.no-permission"));
                return true;
            }
            // getStandingPad gives null when the player is not on an elevator block. The menu is
            // opened for that specific pad.
            Block pad = plugin.getElevatorService().getStandingPad(player);
            if (pad == null) {
                plugin.getCompatibility().sendMessage(player, message("messages.must-stand-on-elevator"));
                return true;
            }
            plugin.getElevatorMenuService().open(player, pad);
            return true;
        }

        if (args[0].equalsIgnoreCase("name")) {
            if (!(sender instanceof Player)) {
                plugin.getCompatibility().sendMessage(sender, "<red>This command must be used by a player standing on an elevator.</red>");
                return true;
            }
            Player player = (Player) sender;
            // Permission is checked before the config switch, so a player without rights is told
            // so even when naming is turned off.
            if (!canNameFloors(player)) {
                plugin.getCompatibility().sendMessage(player, message("messages.no-permission"));
                return true;
            }
            if (!plugin.getPluginConfig().floorNamingEnabled()) {
                plugin.getCompatibility().sendMessage(player, message("messages.floor-naming-disabled"));
                return true;
            }
            // A bare "name" with no words after it gets the usage line, which repeats the alias
            // the player typed.
            if (args.length < 2) {
                plugin.getCompatibility().sendMessage(player, "<yellow>Usage: /" + label + " name <floor name></yellow>");
                return true;
            }
            Block pad = plugin.getElevatorService().getStandingPad(player);
            if (pad == null) {
                plugin.getCompatibility().sendMessage(player, message("messages.must-stand-on-elevator"));
                return true;
            }

            // The words after "name" are joined with single spaces and trimmed. For example
            // ["name", "Sky", "Lobby"] becomes "Sky Lobby". A name that trims to empty then fails
            // the pattern check below.
            String floorName = String.join(" ", Arrays.copyOfRange(args, 1, args.length)).trim();
            int maxLength = plugin.getPluginConfig().floorNameMaxLength();
            // Length is checked before the pattern. With a maximum of 16, a 20-character name is
            // refused and {max} in the message reads 16.
            if (floorName.length() > maxLength) {
                plugin.getCompatibility().sendMessage(player, message("messages.floor-name-too-long")
                        .replace("{max}", Integer.toString(maxLength)));
                return true;
            }
            if (!VALID_FLOOR_NAME.matcher(floorName).matches()) {
                plugin.getCompatibility().sendMessage(player, message("messages.floor-name-invalid"));
                return true;
            }

            try {
                // The name is keyed by the pad block's location. It is escaped before being put
                // into the reply so it is not read as formatting tags.
                plugin.getFloorNameStore().setName(pad.getLocation(), floorName);
                plugin.getCompatibility().sendMessage(player, message("messages.floor-name-set")
                        .replace("{floor}", plugin.getCompatibility().escapeTags(floorName)));
            } catch (IOException ex) {
                // A failed save is logged to the console, and the player gets a generic failure
                // message instead of the exception text.
                plugin.getLogger().severe("Could not save floor name: " + ex.getMessage());
                plugin.getCompatibility().sendMessage(player, message("messages.floor-name-save-failed"));
            }
            return true;
        }

        // Unlike "name", this branch does not consult floorNamingEnabled, so stored names can be
        // cleared while naming is switched off.
        if (args[0].equalsIgnoreCase("unname")) {
            if (!(sender instanceof Player)) {
                plugin.getCompatibility().sendMessage(sender, "<red>This command must be used by a player standing on an elevator.</red>");
                return true;
            }
            Player player = (Player) sender;
            if (!canNameFloors(player)) {
                plugin.getCompatibility().sendMessage(player, message("messages.no-permission"));
                return true;
            }
            Block pad = plugin.getElevatorService().getStandingPad(player);
            if (pad == null) {
                plugin.getCompatibility().sendMessage(player, message("messages.must-stand-on-elevator"));
                return true;
            }
            try {
                // clearName reports whether a name was stored, which chooses between the cleared
                // and missing replies.
                boolean removed = plugin.getFloorNameStore().clearName(pad.getLocation());
                plugin.getCompatibility().sendMessage(player, message(removed ? "messages.floor-name-cleared" : "messages.floor-name-missing"));
            } catch (IOException ex) {
                plugin.getLogger().severe("Could not clear floor name: " + ex.getMessage());
                plugin.getCompatibility().sendMessage(player, message("messages.floor-name-save-failed"));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("inspect")) {
            if (!(sender instanceof Player)) {
                plugin.getCompatibility().sendMessage(sender, "<red>This command must be used by a player.</red>");
                return true;
            }
            Player player = (Player) sender;
            if (!player.hasPermission("paragonelevators.inspect")) {
                plugin.getCompatibility().sendMessage(player, message("messages.no-permission"));
                return true;
            }
            Block pad = plugin.getElevatorService().getStandingPad(player);
            if (pad == null) {
                plugin.getCompatibility().sendMessage(player, message("messages.must-stand-on-elevator"));
                return true;
            }
            List<Location> floors = plugin.getElevatorService().getColumnFloors(pad);
            // The label is looked up for the block above the pad, the spot where a player stands.
            // getLocation returns a new Location, so add does not move the pad.
            String labelText = plugin.getElevatorService().getFloorLabel(pad.getLocation().add(0.0D, 1.0D, 0.0D));
            // The elevator type is looked up by the pad's material name. A null result means no
            // per-type entry, shown as "legacy/global".
            ElevatorType type = plugin.getPluginConfig().elevatorType(pad.getType().name());
            // A type with id "glass", range 10, cooldown 500 and delay 4 shows as "glass (range
            // 10, cooldown 500ms, delay 4 ticks)".
            String typeInfo = type == null
                    ? "legacy/global"
                    : type.id() + " (range " + type.maxDistance() + ", cooldown " + type.cooldownMs()
                    + "ms, delay " + type.travelDelayTicks() + " ticks)";
            plugin.getCompatibility().sendMessage(player,
                    "<aqua><bold>Elevator Inspection</bold></aqua>\n"
                            + "<white>Floor:</white> <gray>" + plugin.getCompatibility().escapeTags(labelText) + "</gray>\n"
                            + "<white>Block:</white> <gray>" + pad.getType() + "</gray>\n"
                            + "<white>Type:</white> <gray>" + plugin.getCompatibility().escapeTags(typeInfo) + "</gray>\n"
                            + "<white>World:</white> <gray>" + plugin.getCompatibility().escapeTags(pad.getWorld().getName()) + "</gray>\n"
                            + "<white>Coordinates:</white> <gray>" + pad.getX() + ", " + pad.getY() + ", " + pad.getZ() + "</gray>\n"
                            + "<white>Detected floors:</white> <gray>" + floors.size() + "</gray>");
            return true;
        }

        if (args[0].equalsIgnoreCase("nearby")) {
            if (!(sender instanceof Player)) {
                plugin.getCompatibility().sendMessage(sender, "<red>This command must be used by a player.</red>");
                return true;
            }
            Player player = (Player) sender;
            if (!player.hasPermission("paragonelevators.nearby")) {
                plugin.getCompatibility().sendMessage(player, message("messages.no-permission"));
                return true;
            }
            // The configured radius (12 if unset) can be overridden by a numeric second argument.
            // A non-numeric argument is ignored rather than rejected.
            int radius = plugin.getConfig().getInt("admin-tools.nearby-radius", 12);
            if (args.length >= 2) {
                try {
                    radius = Integer.parseInt(args[1]);
                } catch (NumberFormatException ignored) {
                    // Keep the configured radius.
                }
            }
            // The radius is passed through Numbers.clamp with bounds 1 and 24, and the result cap
            // with bounds 1 and 100, so even the widest scan stays bounded.
            radius = Numbers.clamp(radius, 1, 24);
            int maxResults = Numbers.clamp(plugin.getConfig().getInt("admin-tools.nearby-max-results", 20), 1, 100);
            World world = player.getWorld();
            Location center = player.getLocation();
            List<Block> found = new ArrayList<>();
            // Heights are limited to the configured travel distance above and below the player,
            // cut to the world's limits. With maxDistance 20 at y 64 and radius 12, y runs 44 to
            // 84: 25 × 25 columns × 41 blocks, so 25,625 blocks are checked.
            int minY = Math.max(plugin.getCompatibility().minHeight(world), center.getBlockY() - plugin.getPluginConfig().maxDistance());
            // The upper bound sits one below the adapter's max height because the y loop treats it
            // as inclusive.
            int maxY = Math.min(plugin.getCompatibility().maxHeight(world) - 1, center.getBlockY() + plugin.getPluginConfig().maxDistance());
            for (int x = center.getBlockX() - radius; x <= center.getBlockX() + radius; x++) {
                for (int z = center.getBlockZ() - radius; z <= center.getBlockZ() + radius; z++) {
                    for (int y = minY; y <= maxY; y++) {
                        Block block = world.getBlockAt(x, y, z);
                        if (plugin.getCompatibility().isElevator(block, plugin.getPluginConfig().elevatorBlocks())) {
                            found.add(block);
                            // Once the cap is reached, x and z are pushed past their ends and the
                            // y loop breaks. The z and x loop conditions then fail after their
                            // increments, which exits all three loops at once.
                            if (found.size() >= maxResults) {
                                x = center.getBlockX() + radius + 1;
                                z = center.getBlockZ() + radius + 1;
                                break;
                            }
                        }
                    }
                }
            }
            // Results are listed in scan order: x ascending, then z, then y.
            plugin.getCompatibility().sendMessage(player, "<aqua><bold>Nearby Elevators</bold></aqua> <gray>(" + found.size() + ")</gray>");
            for (Block block : found) {
                // Each entry is labelled by the block above it, matching the position used by
                // inspect.
                String name = plugin.getElevatorService().getFloorLabel(block.getLocation().add(0.0D, 1.0D, 0.0D));
                plugin.getCompatibility().sendMessage(player, "<gray>•</gray> <white>"
                        + plugin.getCompatibility().escapeTags(name) + "</white> <dark_gray>—</dark_gray> <gray>"
                        + block.getX() + ", " + block.getY() + ", " + block.getZ()
                        + " / " + block.getType() + "</gray>");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("stats")) {
            // Stats need no player. The console sees only the total, while a player also sees
            // their own trip count.
            if (!sender.hasPermission("paragonelevators.stats")) {
                plugin.getCompatibility().sendMessage(sender, message("messages.no-permission"));
                return true;
            }
            long total = plugin.getStatisticsService().totalTrips();
            String playerPart = "";
            if (sender instanceof Player) {
                Player p = (Player) sender;
                playerPart = "\n<white>Your trips:</white> <gray>"
                        + plugin.getStatisticsService().playerTrips(p.getUniqueId()) + "</gray>";
            }
            plugin.getCompatibility().sendMessage(sender,
                    "<aqua><bold>Elevator Statistics</bold></aqua>\n"
                            + "<white>Total trips:</white> <gray>" + total + "</gray>" + playerPart);
            return true;
        }

        if (args[0].equalsIgnoreCase("diagnose")) {
            if (!sender.hasPermission("paragonelevators.diagnose")) {
                plugin.getCompatibility().sendMessage(sender, message("messages.no-permission"));
                return true;
            }

            // Runtime and adapter strings are escaped so any angle brackets in them print
            // literally.
            plugin.getCompatibility().sendMessage(sender,
                    "<aqua>Runtime:</aqua> " + plugin.getCompatibility().escapeTags(plugin.getServerEnvironment().toString()));
            plugin.getCompatibility().sendMessage(sender,
                    "<aqua>Adapter:</aqua> " + plugin.getCompatibility().escapeTags(plugin.getCompatibility().diagnostics()));
            plugin.getCompatibility().sendMessage(sender,
                    "<aqua>Elevator types:</aqua> <gray>" + plugin.getPluginConfig().elevatorTypes().size()
                            + "</gray> <aqua>Protection hooks:</aqua> <gray>"
                            + plugin.getProtectionHooks().size() + "</gray>");
            plugin.getCompatibility().sendMessage(sender,
                    "<yellow>Build 3 test candidate; server versions are not certified.</yellow>");

            // ConfigDiagnostics.inspect returns a list of problem descriptions. An empty list is
            // shown as a pass, otherwise each issue is printed as a bullet.
            List<String> issues = ConfigDiagnostics.inspect(plugin);
            if (issues.isEmpty()) {
                plugin.getCompatibility().sendMessage(sender,
                        "<green>Paragon Elevators diagnostics passed with no detected configuration issues.</green>");
            } else {
                plugin.getCompatibility().sendMessage(sender,
                        "<yellow><bold>Paragon Elevators Diagnostics</bold></yellow>");
                for (String issue : issues) {
                    plugin.getCompatibility().sendMessage(sender,
                            "<red>•</red> <gray>" + plugin.getCompatibility().escapeTags(issue) + "</gray>");
                }
            }
            return true;
        }

        // "floor" has no permission check, so any player standing on an elevator may use it.
        if (args[0].equalsIgnoreCase("floor")) {
            if (!(sender instanceof Player)) {
                plugin.getCompatibility().sendMessage(sender, "<red>This command must be used by a player.</red>");
                return true;
            }
            Player player = (Player) sender;
            Block pad = plugin.getElevatorService().getStandingPad(player);
            if (pad == null) {
                plugin.getCompatibility().sendMessage(player, message("messages.must-stand-on-elevator"));
                return true;
            }
            // A stored name is escaped before use. Without one, the label is built from the
            // standing height, so a pad at y 63 reads "Y 64".
            String floorName = plugin.getFloorNameStore().getName(pad.getLocation())
                    .map(plugin.getCompatibility()::escapeTags)
                    .orElse("Y " + (pad.getY() + 1));
            // Both {floor} and {y} are filled in, and {y} is the level above the pad, not the pad
            // itself.
            plugin.getCompatibility().sendMessage(player, message("messages.floor-info")
                    .replace("{floor}", floorName)
                    .replace("{y}", Integer.toString(pad.getY() + 1)));
            return true;
        }

        // Any word not matched above falls through to this usage line.
        plugin.getCompatibility().sendMessage(sender, "<yellow>Usage: /" + label
                + " [info|menu|reload|name|unname|floor|inspect|nearby|stats|diagnose]</yellow>");
        return true;
    }

    /**
     * The two admin nodes always allow naming. The plain naming node counts only while the config
     * allows player floor naming.
     */
    private boolean canNameFloors(Player player) {
        return player.hasPermission("paragonelevators.name.admin")
                || player.hasPermission("paragonelevators.admin")
                || (plugin.getPluginConfig().allowPlayerFloorNaming()
                && player.hasPermission("paragonelevators.name"));
    }

    /**
     * Only the first word is completed. Later positions get an empty list, so no further
     * suggestions appear.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) {
            return Collections.emptyList();
        }

        // Lower-casing with Locale.ROOT keeps the match stable whatever the server's default
        // locale is. Typing "IN" offers both "info" and "inspect".
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> options = new ArrayList<>();
        addIfMatches(options, "info", typed);
        addIfMatches(options, "floor", typed);
        if (sender.hasPermission("paragonelevators.toggle")) {
            addIfMatches(options, "toggle", typed);
            addIfMatches(options, "on", typed);
            addIfMatches(options, "off", typed);
            addIfMatches(options, "status", typed);
        }
        if (sender.hasPermission("paragonelevators.menu")) {
            addIfMatches(options, "menu", typed);
        }
        if (sender.hasPermission("paragonelevators.name") || sender.hasPermission("paragonelevators.name.admin")) {
            addIfMatches(options, "name", typed);
            addIfMatches(options, "unname", typed);
        }
        if (sender.hasPermission("paragonelevators.inspect")) {
            addIfMatches(options, "inspect", typed);
        }
        if (sender.hasPermission("paragonelevators.nearby")) {
            addIfMatches(options, "nearby", typed);
        }
        if (sender.hasPermission("paragonelevators.stats")) {
            addIfMatches(options, "stats", typed);
        }
        if (sender.hasPermission("paragonelevators.diagnose")) {
            addIfMatches(options, "diagnose", typed);
        }
        if (sender.hasPermission("paragonelevators.reload")) {
            addIfMatches(options, "reload", typed);
        }
        return options;
    }

    /**
     * An empty prefix matches every value, so pressing tab with nothing typed lists every
     * subcommand the sender may use.
     */
    private void addIfMatches(List<String> options, String value, String typed) {
        if (value.startsWith(typed)) {
            options.add(value);
        }
    }

    /**
     * Builds a reply by putting the configured prefix before the text at the given path, with both
     * defaulting to empty. A missing key gives just the prefix, or an empty string if the prefix
     * is missing too.
     */
    private String message(String path) {
        return plugin.getConfig().getString("messages.prefix", "") + plugin.getConfig().getString(path, "");
    }


    /**
     * Unlike message(), this helper has built-in fallback texts and a non-empty default prefix, so
     * participation replies are never blank.
     */
    private void sendParticipationMessage(Player player, boolean enabled, boolean statusOnly) {
        String path = statusOnly
                ? "messages.personal-status"
                : (enabled ? "messages.personal-enabled" : "messages.personal-disabled");
        String fallback = statusOnly
                ? "<aqua>Your elevator participation is <white>{status}</white>.</aqua>"
                : (enabled
                ? "<green>Elevators are enabled for you.</green>"
                : "<yellow>Elevators are disabled for you. Elevator blocks now behave as ordinary blocks.</yellow>");
        // getString without a default gives null for a missing key. A value that is blank after
        // trimming also falls back.
        String configured = plugin.getConfig().getString(path);
        if (configured == null || configured.trim().isEmpty()) {
            configured = fallback;
        }
        String prefix = plugin.getConfig().getString("messages.prefix", "<gray>[<aqua>Paragon Elevators</aqua>]</gray> ");
        // {status} is filled in on every reply but appears only in the status texts. A disabled
        // player asking for status sees "disabled" there.
        plugin.getCompatibility().sendMessage(player, prefix + configured
                .replace("{status}", enabled ? "enabled" : "disabled"));
    }
}
