/*
 * Implements ServerCompatibility for plain Bukkit by combining reflection probes with three helper
 * bridges: MaterialBridge handles materials, TextBridge handles chat, action bars, inventory
 * titles and item decoration, and EffectBridge handles sounds and particles. The optional APIs for
 * world minimum height, block passability and interaction hand are looked up once as Method
 * handles, and each query has a fixed answer or fallback when its handle is null. Reflection
 * failures during a call are logged once per distinct message through warn. The caller then gets a
 * conservative result, except in minHeight, which throws.
 */
package net.jallavik.elevators.compat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import net.jallavik.elevators.compat.version.MinecraftVersion;
import net.jallavik.elevators.compat.version.ServerEnvironment;
import net.jallavik.elevators.core.MaterialKey;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitCompatibility implements ServerCompatibility {
    protected final JavaPlugin plugin;
    private final String id;
    private final MaterialBridge materials;
    private final TextBridge text;
    private final EffectBridge effects;
    private final Method minHeight = Reflect.method(World.class, "getMinHeight");
    private final Method passable = Reflect.method(Block.class, "isPassable");
    private final Method hand = Reflect.method(PlayerInteractEvent.class, "getHand");
    /**
     * Records messages already logged; warn relies on Set.add returning false for a duplicate, so
     * each distinct text reaches the log at most once for this adapter.
     */
    private final Set<String> warnings = new HashSet<>();

    public BukkitCompatibility(JavaPlugin p, String id, boolean legacyMaterials, boolean noActionBar) {
        plugin = p;
        this.id = id;
        materials = new MaterialBridge(legacyMaterials);
        // A missing or undetectable version becomes null, and the check below then treats the
        // server as having long titles unless legacyMaterials is set; for example, a detected 1.12
        // gives major 1 and minor 12, so shortTitle is true.
        MinecraftVersion version = ServerEnvironment.detect(p.getServer()).minecraft().orElse(null);
        // Inventory titles were length-limited before 1.14
        boolean shortTitle = legacyMaterials || version != null && version.major() == 1 && version.minor() < 14;
        text = new TextBridge(p, shortTitle, noActionBar);
        effects = new EffectBridge(p);
    }

    public String id() { return id; }
    public String diagnostics() {
        // Reports world-min=API only when World#getMinHeight was found; otherwise minHeight
        // assumes every world starts at 0.
        return id + "; " + text.mode() + "; " + effects.mode() + "; world-min=" + (minHeight == null ? "0" : "API");
    }
    public int minHeight(World w) {
        if (minHeight == null) return 0;
        // Unlike the other probes, a failing reflective call here throws IllegalStateException
        // instead of falling back to 0.
        try { return (int) minHeight.invoke(w); } catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot determine world minimum", e); }
    }
    public int maxHeight(World w) { return w.getMaxHeight(); }
    public boolean isPassable(Block b) {
        // If the reflective call fails, the block counts as not passable, so callers see an
        // obstruction; the warning is logged only once.
        if (passable != null) try { return (boolean) passable.invoke(b); } catch (ReflectiveOperationException e) { warn("Collision API failed; treating block as obstructed."); return false; }
        // Fallback for servers without Block#isPassable
        String t = b.getType().name();
        // Non-solid, non-liquid blocks count as passable, except for the exact names FIRE, CACTUS
        // and WEB and any type whose name contains PORTAL.
        return !b.getType().isSolid() && !b.isLiquid() && !t.equals("FIRE")
                && !t.equals("CACTUS") && !t.equals("WEB") && !t.contains("PORTAL");
    }
    public boolean isMainHand(PlayerInteractEvent e) {
        // Without PlayerInteractEvent#getHand, every interaction is treated as main-hand.
        if (hand == null) return true;
        // The hand is compared by its string form, so only a value printing as HAND matches; any
        // other hand, or a null result (printed as "null"), gives false.
        try { return "HAND".equals(String.valueOf(hand.invoke(e))); }
        catch (ReflectiveOperationException ex) { warn("Unable to identify interaction hand; ignoring interaction."); return false; }
    }
    public CompletableFuture<Boolean> teleport(Player p, Location l) {
        // Bukkit teleports synchronously here, so the future is already complete when returned:
        // either with teleport's boolean, or exceptionally if teleport threw a RuntimeException.
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        try { result.complete(p.teleport(l)); } catch (RuntimeException ex) { result.completeExceptionally(ex); }
        return result;
    }
    public MaterialKey resolveMaterial(String name, boolean block) { return materials.resolve(name, block); }
    public boolean isElevator(Block b, Set<MaterialKey> k) { return materials.matches(b, k); }
    public boolean sameMaterial(Block a, Block b) { return materials.same(a, b); }
    public ItemStack createItem(String name, String fallback) {
        // Tries the configured name first, then the fallback after a one-time warning; if neither
        // resolves, it throws IllegalArgumentException rather than returning null.
        MaterialKey resolved = resolveMaterial(name, false);
        if (resolved == null) {
            warn("Menu material '" + name + "' is unavailable; using " + fallback + ".");
            resolved = resolveMaterial(fallback, false);
        }
        if (resolved == null) throw new IllegalArgumentException("Unavailable fallback item: " + fallback);
        return materials.item(resolved);
    }
    public String resolveSound(String name, String fallback, Logger l, String label) { return effects.resolveSound(name, fallback, l, label); }
    public String resolveParticle(String name, String fallback, Logger l, String label) { return effects.resolveParticle(name, fallback, l, label); }
    public void playSound(Location l, String sound, float volume, float pitch) { effects.playSound(l, sound, volume, pitch); }
    public void spawnParticle(Location l, String particle, int amount) { effects.particle(l, particle, amount); }
    public void sendMessage(CommandSender target, String message) { text.message(target, message); }
    public void sendActionBar(Player p, String message) { text.actionBar(p, message); }
    public String escapeTags(String input) { return text.escape(input); }
    public Inventory createInventory(InventoryHolder h, int size, String title) { return text.inventory(h, size, title); }
    public void decorateItem(ItemStack item, String name, List<String> lore) { text.decorate(item, name, lore); }
    public void close() { text.close(); }

    private void warn(String message) {
        if (warnings.add(message)) plugin.getLogger().warning(message);
    }
}
