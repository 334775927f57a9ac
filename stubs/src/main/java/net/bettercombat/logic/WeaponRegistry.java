// Stand-in for Better Combat's WeaponRegistry: weapon attributes by item, from a table the start or a test fills (empty by default).
package net.bettercombat.logic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class WeaponRegistry {
    private static final Map<Item, WeaponAttributes> TABLE = new ConcurrentHashMap<>();

    private WeaponRegistry() {}

    /** The stack's item's attributes, or null when Better Combat has none for it. */
    public static WeaponAttributes getAttributes(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : TABLE.get(stack.getItem());
    }

    /** For the start and tests: gives an item Better Combat attributes (null removes them). */
    public static void register(Item item, WeaponAttributes attributes) {
        if (attributes == null) TABLE.remove(item); else TABLE.put(item, attributes);
    }

    public static void clear() { TABLE.clear(); }
}
