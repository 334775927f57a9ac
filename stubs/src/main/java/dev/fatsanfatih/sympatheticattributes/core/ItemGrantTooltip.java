// Stand-in for the Sympathetic Attributes core's item tooltip: one line per item grant on the hovered stack.
package dev.fatsanfatih.sympatheticattributes.core;

import java.util.Locale;

import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;
import dev.fatsanfatih.sympatheticattributes.api.item.ItemAttributeGrant;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemGrantTooltip {
    private ItemGrantTooltip() {}

    /** "+15% Attack Damage Bonus (Main hand)": blue when positive, red when negative. */
    public static void onTooltip(ItemTooltipEvent event) {
        for (ItemAttributeGrant grant : SympatheticAttributesApi.items().componentGrants(event.getItemStack())) {
            LogicalAttributeDefinition definition = SympatheticAttributesApi.attributes().resolve(grant.attributeId()).orElse(null);
            Component name = definition == null ? Component.literal(grant.attributeId().toString()) : definition.displayName();
            boolean percent = definition != null && definition.unit().isPercent();
            double shown = percent ? grant.amount() * 100.0 : grant.amount();
            String value = (shown >= 0 ? "+" : "") + String.format(Locale.ROOT, "%.2f", shown).replaceAll("\\.?0+$", "")
                    + (percent ? "%" : "");
            event.getToolTip().add(Component.translatable("tooltip.sympathetic_attributes.item_grant", value, name,
                            Component.translatable("tooltip.sympathetic_attributes.activation." + grant.activation().getSerializedName()))
                    .withStyle(grant.amount() >= 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
        }
    }
}
