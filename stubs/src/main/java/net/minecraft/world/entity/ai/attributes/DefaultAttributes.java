// Stand-in for Minecraft 1.21.1's DefaultAttributes: the table of default attributes per living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    /**
     * This table is filled at run time through put as living types register, not fixed when the
     * class loads as in Minecraft.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new LinkedHashMap<>();

    // Called by EntityType when a living type registers.
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        EntityType.bootstrap();
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s == null) throw new IllegalStateException("No default attributes for " + type);
        return s;
    }

    public static boolean hasSupplier(EntityType<?> type) {
        EntityType.bootstrap();
        return SUPPLIERS.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public static List<EntityType<? extends LivingEntity>> getTypes() {
        EntityType.bootstrap();
        List<EntityType<? extends LivingEntity>> out = new ArrayList<>();
        for (EntityType<?> t : SUPPLIERS.keySet()) out.add((EntityType<? extends LivingEntity>) t);
        return out;
    }
}
