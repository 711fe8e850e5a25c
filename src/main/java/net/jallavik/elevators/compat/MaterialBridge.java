/*
 * Parses configured material strings into MaterialKey values and compares live blocks against
 * them. On legacy servers numeric data values take part in both parsing and matching; on modern
 * servers only the material type counts. The legacy flag, fixed at construction, decides which
 * MaterialNames table is consulted, whether a data suffix survives, and whether block data is
 * compared.
 */
package net.jallavik.elevators.compat;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

import net.jallavik.elevators.core.MaterialKey;
import net.jallavik.elevators.core.MaterialNames;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/** Resolves and compares block and item materials on legacy and modern servers. */
public final class MaterialBridge {
    private final boolean legacy;
    /**
     * When this lookup is null, the item check in resolve is skipped.
     */
    private final Method isItem = Reflect.method(Material.class, "isItem");

    public MaterialBridge(boolean legacy) {
        this.legacy = legacy;
    }

    public MaterialKey resolve(String raw, boolean block) {
        if (raw == null) return null;
        String name = raw.trim().toUpperCase(Locale.ROOT);
        // Strips the ten-character namespace, so "minecraft:wool:14" becomes "WOOL:14", and the
        // text after the last colon is then read as data 14.
        if (name.startsWith("MINECRAFT:")) name = name.substring(10);
        int data = -1;
        int separator = name.lastIndexOf(':');
        if (separator >= 0) {
            try {
                data = Integer.parseInt(name.substring(separator + 1));
            } catch (NumberFormatException invalid) {
                return null;
            }
            // Data outside 0 to 15 rejects the whole string rather than being clamped.
            if (data < 0 || data > 15) return null;
            name = name.substring(0, separator);
        }
        MaterialKey mapped = legacy
            ? MaterialNames.legacy(name)
            : new MaterialKey(MaterialNames.modern(name, data), -1);
        if (legacy && data >= 0) mapped = new MaterialKey(mapped.name(), data);
        Material material = Material.matchMaterial(mapped.name());
        if (material == null || material.name().startsWith("LEGACY_") || (block && !material.isBlock())) return null;
        if (!block) {
            if (material.name().equals("AIR")) return null;
            if (isItem != null) {
                try {
                    if (!(Boolean) isItem.invoke(material)) return null;
                } catch (ReflectiveOperationException invalid) {
                    return null;
                }
            }
        }
        // On modern servers a nonzero data suffix must have changed the name through
        // MaterialNames.modern; if the name came back unchanged, the suffix had no effect and the
        // entry is rejected.
        if (!legacy && data > 0 && mapped.name().equals(name)) return null;
        return new MaterialKey(material.name(), legacy ? mapped.data() : -1);
    }

    public ItemStack item(MaterialKey key) {
        Material material = Material.matchMaterial(key.name());
        // Legacy keys carrying data -1 become durability 0.
        return legacy ? new ItemStack(material, 1, (short) Math.max(0, key.data())) : new ItemStack(material, 1);
    }

    public boolean matches(Block block, Set<MaterialKey> configured) {
        String name = block.getType().name();
        // The mask turns the signed byte into 0 to 255, and on modern servers 0 is always used.
        int data = legacy ? block.getData() & 255 : 0;
        for (MaterialKey key : configured) if (key.matches(name, data)) return true;
        return false;
    }

    public boolean same(Block first, Block second) {
        return first.getType() == second.getType()
            && (!legacy || first.getData() == second.getData());
    }
}
