/*
 * Builds the floor selection menu from menu.yml. open asks the elevator service for the floors in
 * the clicked pad's column, filters and orders them by config, and fills a chest inventory. Each
 * shown floor's location is stored by slot in a private holder. The holder marks the inventory as
 * a floor menu for isFloorMenu, and destinationFor reads it back to turn a clicked slot into a
 * location.
 */
package net.jallavik.elevators.menu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jallavik.elevators.ParagonElevators;
import net.jallavik.elevators.core.Numbers;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Opens and fills the floor selector from menu.yml. */
public final class ElevatorMenuService {
  private final ParagonElevators plugin;
  /**
   * Replaced on each reload; menus already open keep the destinations stored in their own holders.
   */
  private YamlConfiguration menu;

  public ElevatorMenuService(ParagonElevators plugin) {
    this.plugin = plugin;
    reload();
  }

  /**
   * Copies the bundled menu.yml only when none exists, never overwriting edits, then loads it from
   * disk.
   */
  public void reload() {
    File file = new File(plugin.getDataFolder(), "menu.yml");
    if (!file.exists()) {
      plugin.saveResource("menu.yml", false);
    }
    this.menu = YamlConfiguration.loadConfiguration(file);
  }

  public boolean enabled() {
    return menu.getBoolean("enabled", true);
  }

  public boolean openOnRightClick() {
    return enabled() && menu.getBoolean("open-on-right-click", true);
  }

  public void open(Player player, Block originPad) {
    if (!enabled() || originPad == null) {
      return;
    }

    // The returned list is changed in place by removeIf and reverse below, so it must be mutable.
    List<Location> floors = plugin.getElevatorService().getColumnFloors(originPad);
    if (plugin.getPluginConfig().floorAccessEnabled()
        && plugin.getPluginConfig().hideInaccessibleFloors()) {
      floors.removeIf(destination -> !plugin.getElevatorService().canAccessFloor(player, destination));
    }
    if (!menu.getBoolean("show-current-floor", true)) {
      floors.removeIf(destination -> sameFloor(player, destination));
    }
    // Reverses whatever order the column lookup returned; the filters above run first, so removed
    // floors do not matter here.
    if (menu.getBoolean("sort-highest-first", false)) {
      Collections.reverse(floors);
    }
    // Checked after filtering, so a column whose floors are all hidden also gets the no-floors
    // message and no menu opens.
    if (floors.isEmpty()) {
      sendMenuMessage(player, "messages.no-floors");
      return;
    }

    // Rows are kept between 1 and 6: rows 9 gives 6 rows and 54 slots, while rows 0 gives 1 row
    // and 9 slots.
    int rows = Numbers.clamp(menu.getInt("rows", 6), 1, 6);
    int size = rows * 9;
    String title = menu.getString("title", "<dark_gray>Elevator Floors");
    // The holder exists before the inventory and is then linked back, so getInventory returns the
    // menu it marks.
    FloorMenuHolder holder = new FloorMenuHolder();
    Inventory inventory = plugin.getCompatibility().createInventory(holder, size, title);
    holder.inventory = inventory;

    // Filler goes into every slot first, and floor items then overwrite the leading slots.
    if (menu.getBoolean("fill-empty-slots", true)) {
      ItemStack filler =
          createSimpleItem(
              menu.getString("filler.material", "BLACK_STAINED_GLASS_PANE"),
              menu.getString("filler.name", " "));
      for (int slot = 0; slot < size; slot++) {
        inventory.setItem(slot, filler);
      }
    }

    // Floors fill slots from 0 in list order; those past the last slot are dropped, so 60 floors
    // in a 54-slot menu show the first 54.
    int slot = 0;
    for (Location destination : floors) {
      if (slot >= size) {
        break;
      }
      boolean current = sameFloor(player, destination);
      holder.destinations.put(slot, destination.clone());
      inventory.setItem(slot, createFloorItem(originPad, destination, current));
      slot++;
    }

    player.openInventory(inventory);
    sendMenuMessage(player, "messages.opened");
  }

  public boolean isFloorMenu(Inventory inventory) {
    return inventory != null && inventory.getHolder() instanceof FloorMenuHolder;
  }

  /**
   * Filler or empty slots have no mapping and give null; a found location is returned as a clone
   * so callers cannot change the stored one.
   */
  public Location destinationFor(Inventory inventory, int slot) {
    if (!(inventory.getHolder() instanceof FloorMenuHolder)) {
      return null;
    }
    FloorMenuHolder holder = (FloorMenuHolder) inventory.getHolder();
    Location location = holder.destinations.get(slot);
    return location == null ? null : location.clone();
  }

  private ItemStack createFloorItem(Block originPad, Location destination, boolean current) {
    String materialPath = current ? "floor-item.current-material" : "floor-item.material";
    // use-elevator-material applies only to other floors; the current floor always uses its
    // configured or default material.
    String material =
        menu.getBoolean("floor-item.use-elevator-material", false) && !current
            ? originPad.getType().name()
            : menu.getString(
                materialPath, current ? "CYAN_STAINED_GLASS_PANE" : "LIME_STAINED_GLASS_PANE");
    ItemStack item = plugin.getCompatibility().createItem(material, "PAPER");
    // Names are stored at the block below the destination, so destination y 65 looks up y 64; the
    // clone keeps subtract from changing destination.
    String customName = plugin.getFloorNameStore().getName(destination.clone().subtract(0, 1, 0)).orElse(null);
    String nameTemplate =
        customName == null
            ? menu.getString("floor-item.unnamed-name", "<white>Floor Y {y}</white>")
            : menu.getString("floor-item.named-name", "<aqua>{floor}</aqua>");
    String displayName = apply(nameTemplate, destination, originPad, customName);
    List<String> rawLore = menu.getStringList(current ? "floor-item.current-lore" : "floor-item.lore");
    List<String> lore = new ArrayList<>();
    for (String line : rawLore) {
      lore.add(apply(line, destination, originPad, customName));
    }
    plugin.getCompatibility().decorateItem(item, displayName, lore);
    return item;
  }

  /**
   * With no custom name, {floor} becomes "Y " plus the block Y, for example "Y 65"; a custom name
   * is passed through escapeTags first.
   */
  private String apply(String raw, Location destination, Block originPad, String floorName) {
    return raw
        .replace("{floor}", floorName == null ? "Y " + destination.getBlockY() : plugin.getCompatibility().escapeTags(floorName))
        .replace("{y}", Integer.toString(destination.getBlockY()))
        .replace("{material}", originPad.getType().name());
  }

  /**
   * Exact block coordinates in the same world decide it, so a player one block off the destination
   * is not on that floor.
   */
  private boolean sameFloor(Player player, Location destination) {
    Location here = player.getLocation();
    return here.getWorld() != null
        && destination.getWorld() != null
        && here.getWorld().equals(destination.getWorld())
        && here.getBlockX() == destination.getBlockX()
        && here.getBlockY() == destination.getBlockY()
        && here.getBlockZ() == destination.getBlockZ();
  }

  private ItemStack createSimpleItem(String material, String name) {
    ItemStack item = plugin.getCompatibility().createItem(material, "PAPER");
    plugin.getCompatibility().decorateItem(item, name, Collections.emptyList());
    return item;
  }

  /**
   * A blank or missing message path sends nothing, so setting a message to "" turns it off.
   */
  private void sendMenuMessage(Player player, String path) {
    String raw = menu.getString(path, "");
    if (raw != null && !raw.trim().isEmpty()) {
      plugin.getCompatibility().sendMessage(player, raw);
    }
  }

  /**
   * Created once per opened menu; its slot-to-location map is the only link between a clicked slot
   * and a destination.
   */
  private static final class FloorMenuHolder implements InventoryHolder {
    private final Map<Integer, Location> destinations = new HashMap<>();
    private Inventory inventory;

    @Override
    public Inventory getInventory() {
      return inventory;
    }
  }
}
