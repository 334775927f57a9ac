// Stand-in for the Sympathetic Attributes core's SympatheticAttributesApi: entry point to its logical attributes, direct grants, item grants and damage helpers.
package dev.fatsanfatih.sympatheticattributes.api;

import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeDefinition;
import dev.fatsanfatih.sympatheticattributes.api.attribute.LogicalAttributeRegistry;
import dev.fatsanfatih.sympatheticattributes.api.damage.DamageService;
import dev.fatsanfatih.sympatheticattributes.api.item.ItemAttributeService;
import dev.fatsanfatih.sympatheticattributes.api.source.AttributeGrantService;

public final class SympatheticAttributesApi {
    private static final LogicalAttributeRegistry ATTRIBUTES = new LogicalAttributeRegistry();
    private static final AttributeGrantService GRANTS = new AttributeGrantService(ATTRIBUTES);
    private static final ItemAttributeService ITEMS = new ItemAttributeService(ATTRIBUTES);
    private static final DamageService DAMAGE = new DamageService();
    private static volatile boolean ready;

    private SympatheticAttributesApi() {}

    /** True once the core has been set up (SympatheticAttributesCore.init). */
    public static boolean isReady() { return ready; }

    /** Called by SympatheticAttributesCore.init. */
    public static void markReady() { ready = true; }

    /** Adds a logical attribute; an id can be registered once. */
    public static void registerLogicalAttribute(LogicalAttributeDefinition definition) { ATTRIBUTES.register(definition); }

    public static LogicalAttributeRegistry attributes() { return ATTRIBUTES; }
    public static AttributeGrantService grants() { return GRANTS; }
    public static ItemAttributeService items() { return ITEMS; }
    public static DamageService damage() { return DAMAGE; }
}
