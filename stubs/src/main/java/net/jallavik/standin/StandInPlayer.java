/* Stand-in for a Spigot server, which no registry here serves: one world, players driven by hand or by tests, plug-ins loaded from their JARs. */
package net.jallavik.standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player whose position is their feet; whatever reaches them is printed by the server. */
public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private boolean op;
    private boolean online = true;
    private View view;

    StandInPlayer(StandInServer server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }

    @Override public boolean teleport(Location destination) {
        location = destination.clone();
        server.print("teleport " + name + " to " + StandInServer.describe(destination));
        return true;
    }

    @Override public void sendMessage(String message) { server.print(name, message); }

    /** A permission set on the player wins; otherwise plugin.yml's default, and op for an unknown node. */
    @Override public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.permissionDefault(permission, op);
    }

    public void setOp(boolean op) { this.op = op; }
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    @Override public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new View((StandInInventory) inventory);
        server.print(name + " opened inventory \"" + StandInServer.strip(view.getTitle()) + "\" (" + inventory.getSize() + " slots)");
        return view;
    }

    @Override public void closeInventory() {
        if (view == null) return;
        view = null;
        server.print(name + " closed inventory");
    }

    /** The inventory this player has open, or null. */
    public InventoryView getOpenInventory() { return view; }

    /** Fires a PlayerMoveEvent; the player moves unless it is cancelled. */
    public boolean move(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, getLocation(), to.clone());
        server.callEvent(event);
        if (!event.isCancelled()) location = to.clone();
        return !event.isCancelled();
    }

    /** The first tick of a jump: a move 0.42 up. */
    public boolean jump() { return move(getLocation().add(0, 0.42, 0)); }

    public void sneak() { server.callEvent(new PlayerToggleSneakEvent(this, true)); }

    /** Clicks a raw slot of the open inventory; returns whether the click was cancelled. */
    public boolean click(int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(requireView(), rawSlot);
        server.callEvent(event);
        return event.isCancelled();
    }

    public boolean drag(int rawSlot) {
        InventoryDragEvent event = new InventoryDragEvent(requireView(), Collections.singleton(rawSlot));
        server.callEvent(event);
        return event.isCancelled();
    }

    private View requireView() {
        if (view == null) throw new IllegalStateException(name + " has no inventory open");
        return view;
    }

    void quit() {
        closeInventory();
        online = false;
    }

    private final class View implements InventoryView {
        private final StandInInventory top;

        View(StandInInventory top) { this.top = top; }

        @Override public Inventory getTopInventory() { return top; }
        @Override public HumanEntity getPlayer() { return StandInPlayer.this; }
        @Override public String getTitle() { return top.title; }
    }
}
