// Stand-in for Minecraft 1.21.1's ItemEnchantments: the enchantment -> level map an item stack carries.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Set;
import net.minecraft.core.Holder;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    /**
     * No tooltip flag is kept, unlike Minecraft's ItemEnchantments, which also records whether the
     * enchantments show in the tooltip and compares that flag in equals.
     */
    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

    ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) {
        this.levels = levels;
    }

    /**
     * Each lookup scans every key and matches on the enchantment value, where Minecraft looks up
     * the holder directly in its map.
     */
    public int getLevel(Holder<Enchantment> enchantment) {
        return levelIn(levels, enchantment);
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(levels.object2IntEntrySet());
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(levels.keySet());
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    // Holders of the same enchantment match by their value (direct, reference and deferred holders alike).
    static Holder<Enchantment> keyIn(Object2IntLinkedOpenHashMap<Holder<Enchantment>> map, Holder<Enchantment> wanted) {
        for (Holder<Enchantment> key : map.keySet()) {
            if (key.value() == wanted.value()) return key;
        }
        return null;
    }

    static int levelIn(Object2IntLinkedOpenHashMap<Holder<Enchantment>> map, Holder<Enchantment> wanted) {
        Holder<Enchantment> key = keyIn(map, wanted);
        return key == null ? 0 : map.getInt(key);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemEnchantments other) || other.levels.size() != levels.size()) return false;
        for (Object2IntMap.Entry<Holder<Enchantment>> e : levels.object2IntEntrySet()) {
            if (levelIn(other.levels, e.getKey()) != e.getIntValue()) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Object2IntMap.Entry<Holder<Enchantment>> e : levels.object2IntEntrySet()) {
            hash += System.identityHashCode(e.getKey().value()) ^ e.getIntValue();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new Object2IntLinkedOpenHashMap<>(from.levels);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levelIn(levels, enchantment);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> old = keyIn(levels, enchantment);
            if (old != null) levels.removeInt(old);
            if (level > 0) levels.put(enchantment, Math.min(level, 255));
        }

        public Set<Holder<Enchantment>> keySet() {
            return levels.keySet();
        }

        public ItemEnchantments toImmutable() {
            return levels.isEmpty() ? EMPTY : new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels));
        }
    }
}
