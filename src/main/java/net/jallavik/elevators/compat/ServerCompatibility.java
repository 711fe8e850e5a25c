/*
 * Declares the server services the plugin calls, so version-specific APIs stay behind one
 * interface: world height limits, block and hand checks, teleporting, material resolution and
 * matching, sounds and particles, chat, action bar, inventories and item text. Implementations are
 * closeable resources.
 */
package net.jallavik.elevators.compat;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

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

/** Server services that keep version-specific APIs behind one interface. */
public interface ServerCompatibility extends AutoCloseable {
    String id();
    String diagnostics();
    int minHeight(World world);
    int maxHeight(World world);
    boolean isPassable(Block block);
    boolean isMainHand(PlayerInteractEvent event);
    /**
     * The outcome arrives through a future, and PaperCompatibility delivers reflection failures as
     * an exceptional completion rather than a thrown exception.
     */
    CompletableFuture<Boolean> teleport(Player player, Location destination);
    MaterialKey resolveMaterial(String raw, boolean blockMaterial);
    boolean isElevator(Block block, Set<MaterialKey> configured);
    boolean sameMaterial(Block expected, Block actual);
    ItemStack createItem(String material, String fallback);
    String resolveSound(String key, String fallback, Logger log, String label);
    String resolveParticle(String key, String fallback, Logger log, String label);
    void playSound(Location location, String sound, float volume, float pitch);
    void spawnParticle(Location location, String particle, int amount);
    void sendMessage(CommandSender target, String message);
    void sendActionBar(Player player, String message);
    String escapeTags(String message);
    Inventory createInventory(InventoryHolder holder, int size, String title);
    void decorateItem(ItemStack item, String displayName, List<String> lore);
    /**
     * Redeclared without a checked exception, so try-with-resources needs no catch.
     */
    @Override void close();
}
