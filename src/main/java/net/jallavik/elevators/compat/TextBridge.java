/*
 * Turns MiniMessage-formatted strings into chat messages, action bars, inventory titles and item
 * names and lore, trying up to three renderers in turn. Native server components are found by
 * reflection once in the constructor. If any lookup fails, nativeComponent stays null and every
 * method skips that tier. The next tier is a bundled Adventure audience platform, created on first
 * use, and the last is plain section-sign strings. A failure logs one warning per feature name and
 * falls through to the next tier.
 */
package net.jallavik.elevators.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/** Supplies one message, GUI, action-bar, and item-text contract for every supported server era. */
public final class TextBridge implements AutoCloseable {
    private final JavaPlugin plugin;
    private final boolean oldTitles;
    private final boolean noActionBar;
    private final MiniMessage parser = MiniMessage.miniMessage();
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacySection();
    private BukkitAudiences audiences;
    private boolean platformFailed;
    /**
     * Non-null only when every reflective lookup in the constructor succeeded; it gates each
     * native path.
     */
    private Class<?> nativeComponent;
    private Object nativeSerializer;
    private Method deserialize;
    private Method send;
    private Method actionBar;
    private Method inventory;
    private Method displayName;
    private Method lore;
    private final Set<String> warned = new HashSet<>();

    public TextBridge(JavaPlugin plugin, boolean oldTitles, boolean noActionBar) {
        this.plugin = plugin;
        this.oldTitles = oldTitles;
        this.noActionBar = noActionBar;
        try {
            String prefix = String.join(".", "net", "kyori", "adventure");
            // Lookups go through the loader that holds Bukkit, so these are the server's types and
            // may differ from the bundled classes imported above.
            ClassLoader loader = Bukkit.class.getClassLoader();
            nativeComponent = Class.forName(prefix + ".text.Component", true, loader);
            Class<?> serializer = Class.forName(
                prefix + ".text.serializer.gson.GsonComponentSerializer", true, loader);
            nativeSerializer = serializer.getMethod("gson").invoke(null);
            deserialize = Reflect.method(serializer, "deserialize", String.class);
            // When the String overload lookup yields null, the Object overload is required, and
            // its absence ends native support like any other failure.
            if (deserialize == null) deserialize = serializer.getMethod("deserialize", Object.class);
            send = CommandSender.class.getMethod("sendMessage", nativeComponent);
            actionBar = Player.class.getMethod("sendActionBar", nativeComponent);
            inventory = Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, nativeComponent);
            displayName = ItemMeta.class.getMethod("displayName", nativeComponent);
            lore = ItemMeta.class.getMethod("lore", List.class);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Without native components the bundled Adventure renderer is used.
            nativeComponent = null;
        }
    }

    private Component parse(String raw) { return parser.deserialize(raw == null ? "" : raw); }

    private Object nativeText(String raw) throws ReflectiveOperationException {
        // Bridges the two Adventure copies: the bundled component is written to JSON and read back
        // by the server's serializer, so the result is the server's Component type.
        return deserialize.invoke(nativeSerializer, GsonComponentSerializer.gson().serialize(parse(raw)));
    }

    private BukkitAudiences audiences() {
        // Creation is attempted until one attempt succeeds or fails. After a failure,
        // platformFailed stops retries and callers get null.
        if (audiences == null && !platformFailed) try {
            audiences = BukkitAudiences.create(plugin);
        } catch (RuntimeException | LinkageError bootstrap) {
            platformFailed = true;
            warn("Legacy message platform", bootstrap);
        }
        return audiences;
    }

    private void warn(String feature, Throwable cause) {
        // The set's add returns false for a feature already seen, so each feature is logged once
        // per instance.
        if (warned.add(feature)) plugin.getLogger().warning(
            feature + " unavailable; using legacy text: " + cause);
    }

    public String escape(String text) { return parser.escapeTags(text); }

    public void message(CommandSender recipient, String raw) {
        // A failure at any tier falls through to the next: native components, then the audience
        // platform, then a legacy string.
        if (nativeComponent != null) try {
            send.invoke(recipient, nativeText(raw));
            return;
        } catch (ReflectiveOperationException | RuntimeException error) { warn("Native messages", error); }

        BukkitAudiences platform = audiences();
        if (platform != null) try {
            platform.sender(recipient).sendMessage(parse(raw));
            return;
        } catch (RuntimeException | LinkageError error) { warn("Rich messages", error); }

        recipient.sendMessage(legacy.serialize(parse(raw)));
    }

    public void actionBar(Player player, String raw) {
        // With action bars disabled, the text goes to chat through the full message chain.
        if (noActionBar) {
            message(player, raw);
            return;
        }
        if (nativeComponent != null) try {
            actionBar.invoke(player, nativeText(raw));
            return;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn("Native action bar", error);
        }
        BukkitAudiences platform = audiences();
        if (platform != null) try {
            platform.player(player).sendActionBar(parse(raw));
            return;
        } catch (RuntimeException | LinkageError error) { warn("Action bar", error); }
        player.sendMessage(legacy.serialize(parse(raw)));
    }

    public Inventory inventory(InventoryHolder holder, int size, String title) {
        if (nativeComponent != null) try {
            return (Inventory) inventory.invoke(null, holder, size, nativeText(title));
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn("Component inventory", error);
        }
        String rendered = legacy.serialize(parse(title));
        // Titles longer than 32 characters are cut on old servers. If character 32 is a section
        // sign that opened a color code, that lone sign is dropped too, leaving 31 characters.
        if (oldTitles && rendered.length() > 32) {
            rendered = rendered.substring(0, 32);
            if (rendered.endsWith("§")) rendered = rendered.substring(0, 31);
        }
        return Bukkit.createInventory(holder, size, rendered);
    }

    public void decorate(ItemStack item, String name, List<String> lines) {
        ItemMeta meta = item.getItemMeta();
        // Items whose meta is null are left unchanged.
        if (meta == null) return;
        if (nativeComponent != null) try {
            displayName.invoke(meta, nativeText(name));
            List<Object> nativeLines = new ArrayList<>();
            // Each line is converted before lore is set. A failure partway through leaves the
            // legacy path below to set both the name and the lore again.
            for (String line : lines) nativeLines.add(nativeText(line));
            lore.invoke(meta, nativeLines);
            // Writing the meta back is the step that stores both texts on the item.
            item.setItemMeta(meta);
            return;
        } catch (ReflectiveOperationException | RuntimeException error) { warn("Component item text", error); }
        meta.setDisplayName(legacy.serialize(parse(name)));
        List<String> rendered = new ArrayList<>();
        for (String line : lines) rendered.add(legacy.serialize(parse(line)));
        meta.setLore(rendered);
        item.setItemMeta(meta);
    }

    /**
     * Reflects only whether the native tier was found at construction; the choice between the
     * audience platform and legacy text is made on each call.
     */
    public String mode() {
        return nativeComponent != null ? "native Paper components" : "bundled Adventure/legacy text";
    }

    /**
     * Only a platform actually created by audiences() needs closing.
     */
    @Override public void close() { if (audiences != null) audiences.close(); }
}
