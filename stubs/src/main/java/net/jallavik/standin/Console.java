/* Stand-in for a Spigot server, which no registry here serves: one world, players driven by hand or by tests, plug-ins loaded from their JARs. */
package net.jallavik.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * java -jar stand-in-server.jar PLUGIN.jar... : loads the plug-ins in the current folder, then acts
 * out one console line at a time from standard input until "stop" or the end of the input.
 */
public final class Console {
    private static final Map<String, String> USAGE = new LinkedHashMap<>();

    static {
        for (String usage : new String[]{"block X Y Z MATERIAL", "join NAME X Y Z", "op NAME", "perm NAME NODE true|false",
                "move NAME X Y Z", "jump NAME", "sneak NAME", "rightclick NAME X Y Z", "inv NAME", "click NAME SLOT",
                "drag NAME SLOT", "cmd NAME TEXT", "console TEXT", "tab NAME TEXT", "papi NAME TEXT", "tick [N]",
                "wait MS", "where NAME", "quit NAME", "stop"}) {
            USAGE.put(usage.split(" ")[0], usage);
        }
    }

    private final StandInServer server;

    Console(StandInServer server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        for (String jar : args) server.load(new File(jar));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // A line reading "stop", even with spaces around it, ends the loop just as the end of
        // input does, and both shut the server down.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.trim().isEmpty()) console.run(line);
        }
        server.shutdown();
    }

    /** Acts out one line; an unknown word or a bad argument prints a usage line. */
    void run(String line) {
        server.print("> " + line);
        String[] words = line.trim().split("\\s+");
        String word = words[0].toLowerCase();
        try {
            if (!USAGE.containsKey(word)) {
                server.print("Unknown word '" + words[0] + "'. Words: " + String.join(", ", USAGE.keySet()));
            } else if (!act(word, words, line)) {
                server.print("Usage: " + USAGE.get(word));
            }
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException ex) {
            // Number parsing throws NumberFormatException, an IllegalArgumentException, so "tick
            // abc" prints the usage line with the parser's message. An unknown player name and an
            // unopened inventory are reported the same way.
            server.print("Usage: " + USAGE.get(word) + " (" + ex.getMessage() + ")");
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean act(String word, String[] w, String line) throws InterruptedException {
        switch (word) {
            case "block":
                Material type = w.length == 5 ? Material.matchMaterial(w[4]) : null;
                if (type == null || !type.isBlock()) return false;
                server.world().setType(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), type);
                return true;
            case "join":
                if (w.length != 5) return false;
                server.join(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                return true;
            case "op":
                if (w.length != 2) return false;
                player(w[1]).setOp(true);
                return true;
            case "perm":
                if (w.length != 4 || !w[3].matches("true|false")) return false;
                player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
                return true;
            case "move":
                if (w.length != 5) return false;
                at(player(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                return true;
            case "jump":
                if (w.length != 2) return false;
                if (!player(w[1]).jump()) server.print("move cancelled");
                return true;
            case "sneak":
                if (w.length != 2) return false;
                player(w[1]).sneak();
                return true;
            case "rightclick":
                if (w.length != 5) return false;
                PlayerInteractEvent click = new PlayerInteractEvent(player(w[1]), Action.RIGHT_CLICK_BLOCK,
                        server.world().getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])), EquipmentSlot.HAND);
                server.callEvent(click);
                return true;
            case "inv":
                if (w.length != 2) return false;
                printInventory(player(w[1]));
                return true;
            case "click":
            case "drag":
                if (w.length != 3) return false;
                int slot = Integer.parseInt(w[2]);
                boolean cancelled = word.equals("click") ? player(w[1]).click(slot) : player(w[1]).drag(slot);
                server.print(word + " slot " + slot + (cancelled ? " cancelled" : " allowed"));
                return true;
            case "cmd":
                if (w.length < 3) return false;
                server.dispatchCommand(player(w[1]), rest(line, 2));
                return true;
            case "console":
                if (w.length < 2) return false;
                server.dispatchCommand(server.getConsoleSender(), rest(line, 1));
                return true;
            case "tab":
                if (w.length < 3) return false;
                // Only the word "tab", the name and one whitespace character are removed, so
                // trailing spaces survive. For example, "tab Bob elev " passes "elev ", whose
                // split gives an empty last word to complete.
                List<String> options = server.tabComplete(player(w[1]), line.replaceFirst("^\\s*\\S+\\s+\\S+\\s", ""));
                server.print("completions: " + options);
                return true;
            case "papi":
                if (w.length < 3) return false;
                server.print("papi: " + PlaceholderAPI.setPlaceholders(player(w[1]), rest(line, 2)));
                return true;
            case "tick":
                // The count is parsed before the word count is checked, so "tick x 2" reports the
                // parse error rather than the plain usage line.
                int ticks = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                if (w.length > 2 || ticks < 0) return false;
                for (int i = 0; i < ticks; i++) server.tick();
                return true;
            case "wait":
                if (w.length != 2) return false;
                Thread.sleep(Long.parseLong(w[1]));
                return true;
            case "where":
                if (w.length != 2) return false;
                server.print(w[1] + " is at " + StandInServer.describe(player(w[1]).getLocation()));
                return true;
            case "quit":
                if (w.length != 2) return false;
                server.quit(player(w[1]));
                return true;
            default:
                return false;
        }
    }

    private void at(StandInPlayer player, double x, double y, double z) {
        if (!player.move(new Location(player.getWorld(), x, y, z, player.getLocation().getYaw(), player.getLocation().getPitch()))) {
            server.print("move cancelled");
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = server.player(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return player;
    }

    /** The line after its first n words, spacing kept. */
    private static String rest(String line, int n) {
        // The line is trimmed first, then n words and their following spaces are removed. For
        // example, rest("cmd Bob elev  up", 2) gives "elev  up".
        return line.trim().replaceFirst("^(\\S+\\s+){" + n + "}", "");
    }

    private void printInventory(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            server.print(player.getName() + " has no inventory open");
            return;
        }
        server.print("inventory \"" + StandInServer.strip(view.getTitle()) + "\"");
        int size = view.getTopInventory().getSize();
        for (int first = 0, slot = 0; slot < size; slot++) {
            // Runs of slots with the same item print as one line.
            String text = describe(view.getTopInventory().getItem(slot));
            // For example, nine equal items in slots 0 to 8 print once as "slots 0-8". Runs of
            // empty slots compare equal too, and they only move first on without printing.
            if (slot + 1 < size && Objects.equals(text, describe(view.getTopInventory().getItem(slot + 1)))) continue;
            if (text != null) server.print((first == slot ? "slot " + slot : "slots " + first + "-" + slot) + ": " + text);
            first = slot + 1;
        }
    }

    /** Material, name and lore, or null for an empty slot. */
    private static String describe(ItemStack item) {
        if (item == null) return null;
        ItemMeta meta = item.getItemMeta();
        String name = meta == null || meta.getDisplayName() == null ? "" : StandInServer.strip(meta.getDisplayName());
        List<String> lore = meta == null || meta.getLore() == null ? Arrays.<String>asList() : meta.getLore();
        return item.getType() + " \"" + name + "\"" + (lore.isEmpty() ? "" : " lore " + StandInServer.strip(String.join(" | ", lore)));
    }
}
