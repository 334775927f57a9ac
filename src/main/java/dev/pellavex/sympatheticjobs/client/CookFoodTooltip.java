/*
 * Extends item tooltips on the client for stacks that carry a non-neutral food quality component.
 * It adds the quality name coloured by tier, the food multiplier as a signed percent, the
 * effective nutrition and saturation, and a warning for the lowest tier. If the stack's effect
 * pool id resolves, it also adds the rolled effect rows and their duration. Each row starts as the
 * raw attribute id with a plain amount and is upgraded to a display name and unit-aware value once
 * the attributes API is ready and knows the id. Small helpers turn doubles and tick counts into
 * short, locale-independent strings.
 */
package dev.pellavex.sympatheticjobs.client;

import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.jobs.cook.CookEffectPools;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQuality;
import dev.pellavex.sympatheticjobs.common.jobs.cook.FoodQualityData;
import dev.pellavex.sympatheticjobs.common.registry.JobsDataComponents;
import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = JobId.NAMESPACE, value = Dist.CLIENT)
public final class CookFoodTooltip {

    private CookFoodTooltip() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        FoodQualityData data = event.getItemStack().get(JobsDataComponents.FOOD_QUALITY.get());
        // A missing component and a neutral one both add nothing to the tooltip.
        if (data == null || data.isNeutral()) {
            return;
        }
        List<Component> tooltip = event.getToolTip();
        tooltip.add(Component.translatable("tooltip.sympatheticjobs.cook.quality",
                        data.quality().displayName())
                .withStyle(qualityColor(data.quality())));

        // A multiplier of 1.25 gives 25.0 and shows "+25%" in green, 0.5 shows "-50%" in red, and
        // 1.0 shows "+0%" in gray.
        double foodPercent = (data.quality().foodMultiplier() - 1.0) * 100.0;
        tooltip.add(Component.translatable("tooltip.sympatheticjobs.cook.food_multiplier",
                        signed(foodPercent) + "%")
                .withStyle(foodPercent < 0.0
                        ? ChatFormatting.RED
                        : foodPercent > 0.0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));

        // These are the stack's food properties as resolved for this entity. When they are null,
        // the values line is skipped.
        FoodProperties effective = event.getItemStack().getFoodProperties(event.getEntity());
        if (effective != null) {
            tooltip.add(Component.translatable("tooltip.sympatheticjobs.cook.food_values",
                            effective.nutrition(), number(effective.saturation()))
                    .withStyle(ChatFormatting.GRAY));
        }
        if (data.quality() == FoodQuality.VERY_POOR) {
            tooltip.add(Component.translatable("tooltip.sympatheticjobs.cook.bad_taste")
                    .withStyle(ChatFormatting.DARK_RED));
        }
        // An absent or unknown pool id skips the whole effects block, duration line included.
        data.effectPool().flatMap(CookEffectPools::byId).ifPresent(pool -> {
            tooltip.add(Component.translatable("tooltip.sympatheticjobs.cook.effects")
                    .withStyle(ChatFormatting.GOLD));
            for (CookEffectPools.Row row : CookEffectPools.rowsById(pool, data.effectRows())) {
                Component name = Component.literal(row.attributeId().toString());
                String value = signed(row.amount());
                // Before the API is ready, the row keeps its raw id and unscaled amount.
                if (SympatheticAttributesApi.isReady()) {
                    LogicalAttributeDefinition definition = SympatheticAttributesApi.attributes()
                            .resolve(row.attributeId()).orElse(null);
                    if (definition != null) {
                        name = definition.displayName();
                        // Percent units are stored as fractions, so 0.125 shows as "+12.5%" and
                        // 0.15 as "+15%".
                        value = definition.unit().isPercent()
                                ? signed(row.amount() * 100.0) + "%"
                                : signed(row.amount());
                    }
                }
                tooltip.add(Component.translatable("tooltip.sympatheticjobs.cook.effect_row", name, value)
                        .withStyle(ChatFormatting.AQUA));
            }
            if (data.effectDurationTicks() > 0) {
                tooltip.add(Component.translatable("tooltip.sympatheticjobs.cook.duration",
                                duration(data.effectDurationTicks()))
                        .withStyle(ChatFormatting.GRAY));
            }
        });
    }

    private static ChatFormatting qualityColor(FoodQuality quality) {
        // This switch expression covers every quality with no default, so adding a quality
        // constant will not compile until a colour is chosen here.
        return switch (quality) {
            case VERY_POOR -> ChatFormatting.DARK_RED;
            case POOR -> ChatFormatting.RED;
            case NORMAL -> ChatFormatting.WHITE;
            case FINE -> ChatFormatting.GREEN;
            case MASTERWORK -> ChatFormatting.AQUA;
            case MYTHIC -> ChatFormatting.LIGHT_PURPLE;
        };
    }

    private static String signed(double value) {
        // Near-zero values, including -0.0, collapse to 0.0 so the output reads "+0" rather than
        // "-0".
        double normalized = Math.abs(value) < 1e-9 ? 0.0 : value;
        // Within 1e-9 of a whole number, no decimals are shown: 3.0 gives "+3", while 2.5 gives
        // "+2.5".
        if (Math.abs(normalized - Math.rint(normalized)) < 1e-9) {
            return String.format(Locale.ROOT, "%+.0f", normalized);
        }
        return String.format(Locale.ROOT, "%+.1f", normalized);
    }

    private static String number(double value) {
        double normalized = Math.abs(value) < 1e-9 ? 0.0 : value;
        // Whole numbers print bare. Otherwise two decimals are printed and then trailing zeros and
        // any bare dot are stripped, so 1.2 becomes "1.20" and then "1.2", and 2.999 becomes
        // "3.00", then "3.", then "3".
        if (Math.abs(normalized - Math.rint(normalized)) < 1e-6) {
            return String.format(Locale.ROOT, "%.0f", normalized);
        }
        return String.format(Locale.ROOT, "%.2f", normalized)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    private static String duration(int ticks) {
        // Ticks are rounded to the nearest second at 20 per second: 600 gives "0:30", and 3610
        // gives 180.5, rounded to 181, shown as "3:01". Negative input clamps to "0:00".
        long seconds = Math.max(0L, Math.round(ticks / 20.0));
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }
}
