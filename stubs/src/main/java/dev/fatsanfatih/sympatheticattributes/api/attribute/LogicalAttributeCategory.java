// Stand-in for the Sympathetic Attributes core's LogicalAttributeCategory: the group a logical attribute is listed under.
package dev.fatsanfatih.sympatheticattributes.api.attribute;

public enum LogicalAttributeCategory {
    OFFENSE,
    DEFENSE,
    MOBILITY,
    UTILITY
}
