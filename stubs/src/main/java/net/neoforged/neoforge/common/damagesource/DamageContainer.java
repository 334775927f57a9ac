// Stand-in for NeoForge 21.1's DamageContainer: one hit's source, original and current damage, and reductions.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;

public class DamageContainer {
    /**
     * Only two reduction kinds exist in this stub, while NeoForge's enum also has others such as
     * ARMOR and ENCHANTMENTS.
     */
    public enum Reduction { MOB_EFFECTS, ABSORPTION }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }
    public float getOriginalDamage() { return originalDamage; }
    public float getNewDamage() { return newDamage; }
    public void setNewDamage(float damage) { this.newDamage = damage; }
    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0.0F); }
    public Map<Reduction, Float> reductions() { return Map.copyOf(reductions); }

    // Records a reduction and takes it off the current damage.
    public void reduce(Reduction type, float amount) {
        reductions.merge(type, amount, Float::sum);
        newDamage -= amount;
    }
}
