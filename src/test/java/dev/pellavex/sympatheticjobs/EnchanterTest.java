/*
 * Tests the Enchanter handlers by calling them directly, as the enchanting-table and anvil menu
 * mixins do. It checks the level bonus on table rolls, discounted costs for book operations on the
 * anvil, XP from table enchants and anvil improvements, and the cases that give nothing extra.
 * Players come from ArtisanTest.withJob or TestGame.join. XP adds up within a test, so each
 * assertion includes the earlier awards.
 */
package dev.pellavex.sympatheticjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.job.JobValues;
import dev.pellavex.sympatheticjobs.common.jobs.enchanter.AnvilCostHandler;
import dev.pellavex.sympatheticjobs.common.jobs.enchanter.EnchanterCombineHandler;
import dev.pellavex.sympatheticjobs.common.jobs.enchanter.EnchanterHandler;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

class EnchanterTest {
    private static double xp(ServerPlayer player) {
        // Reads the progress value of the Enchanter job, the figure that table and anvil XP awards
        // add to.
        return JobsStateManager.get(player).progress(JobId.ENCHANTER).progress();
    }

    private static Holder<Enchantment> enchantment(ServerPlayer player, String id) {
        // Looks the enchantment up in the vanilla namespace and throws if it is not there.
        return player.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .getHolder(ResourceLocation.withDefaultNamespace(id)).orElseThrow();
    }

    private static ItemStack enchanted(Item item, boolean stored, Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable levels = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        levels.set(enchantment, level);
        ItemStack stack = new ItemStack(item);
        // Books carry their enchantments in STORED_ENCHANTMENTS and other items in ENCHANTMENTS,
        // so the flag picks the component an anvil check would read.
        stack.set(stored ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, levels.toImmutable());
        return stack;
    }

    @Test
    void anEnchanterGetsTableBonusLevelsCheaperBookAnvilsAndXpByMaterial() {
        ServerPlayer player = ArtisanTest.withJob("EnchanterTable", "enchanter");
        Holder<Enchantment> sharpness = enchantment(player, "sharpness");
        int level = JobsStateManager.get(player).progress(JobId.ENCHANTER).level();

        // EnchantmentMenuMixin: the rolled list goes through boostTableResult, then XP from the copied input.
        List<EnchantmentInstance> boosted = EnchanterHandler.boostTableResult(player,
                List.of(new EnchantmentInstance(sharpness, 3)));
        // The level bonus for this Enchanter level is added to the rolled level 3.
        assertEquals(3 + JobValues.enchanterTableBonus(level), boosted.getFirst().level);
        EnchanterHandler.awardTableXp(player, 30, new ItemStack(Items.IRON_SWORD));
        // Thirty levels spent on an iron sword pay 20 XP.
        assertEquals(20.0D, xp(player), 1e-9);

        // AnvilMenuMixin: a book on a sword costs the vanilla cost over the level's divisor, and the take pays XP.
        ItemStack sword = enchanted(Items.IRON_SWORD, false, sharpness, 3);
        ItemStack book = enchanted(Items.ENCHANTED_BOOK, true, sharpness, 3);
        assertTrue(AnvilCostHandler.isBookOperation(sword, book));
        // A vanilla cost of 7 at this level's divisor comes out as 4.
        assertEquals(4L, AnvilCostHandler.discountedCost(7L, JobValues.enchanterAnvilDivisor(level)));
        EnchanterHandler.awardAnvilXp(player, 7, sword, enchanted(Items.IRON_SWORD, false, sharpness, 4));
        // The anvil raised Sharpness 3 to 4, and the award adds 4.0, giving 24.0.
        assertEquals(24.0D, xp(player), 1e-9);
        // Book on book: the output is a book, paid at 1.2 times.
        EnchanterHandler.awardAnvilXp(player, 7, book, enchanted(Items.ENCHANTED_BOOK, true, sharpness, 4));
        // Book on book pays 1.2 times: 4.0 × 1.2 = 4.8, so the total is 28.8.
        assertEquals(28.8D, xp(player), 1e-9);
    }

    @Test
    void theDenylistTheCapNoJobAndNoImprovementGiveNothingExtra() {
        ServerPlayer player = ArtisanTest.withJob("EnchanterRules", "enchanter");
        Holder<Enchantment> sharpness = enchantment(player, "sharpness");
        Holder<Enchantment> mending = enchantment(player, "mending");
        // Mending is in the denylist tag, so the table boost must leave it unchanged.
        assertTrue(mending.is(EnchanterCombineHandler.DENYLIST));
        EnchantmentInstance denied = new EnchantmentInstance(mending, 1);
        List<EnchantmentInstance> boosted = EnchanterHandler.boostTableResult(player,
                List.of(denied, new EnchantmentInstance(sharpness, 254)));
        // A denylisted entry is returned as the very same instance, not a boosted copy.
        assertSame(denied, boosted.get(0));
        // Sharpness 254 plus the bonus stops at 255.
        assertEquals(255, boosted.get(1).level);

        // No improvement on the anvil, or no cost: no XP. A plain item on the right is no book operation.
        ItemStack sword = enchanted(Items.IRON_SWORD, false, sharpness, 4);
        // An output that matches the input is no improvement, so it pays nothing.
        EnchanterHandler.awardAnvilXp(player, 7, sword, sword.copy());
        // A table enchant that costs nothing pays no XP either.
        EnchanterHandler.awardTableXp(player, 0, new ItemStack(Items.IRON_SWORD));
        assertEquals(0.0D, xp(player));
        assertFalse(AnvilCostHandler.isBookOperation(sword, new ItemStack(Items.IRON_INGOT)));
        // A divisor of 1 leaves the cost at 7.
        assertEquals(7L, AnvilCostHandler.discountedCost(7L, 1.0D));

        // No job: the table list comes back as it was and nothing is paid.
        ServerPlayer nobody = TestGame.join("EnchanterNobody");
        List<EnchantmentInstance> rolled = List.of(new EnchantmentInstance(sharpness, 2));
        // With no job, the same list instance comes back, so no boost was applied.
        assertSame(rolled, EnchanterHandler.boostTableResult(nobody, rolled));
        EnchanterHandler.awardTableXp(nobody, 30, new ItemStack(Items.IRON_SWORD));
        assertEquals(0.0D, xp(nobody));
    }
}
