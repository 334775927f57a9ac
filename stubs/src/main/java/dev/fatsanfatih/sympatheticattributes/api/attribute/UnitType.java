// Stand-in for the Sympathetic Attributes core's UnitType: the unit a logical attribute's value is shown in.
package dev.fatsanfatih.sympatheticattributes.api.attribute;

public enum UnitType {
    /** A plain number (health points, blocks, levels). */
    FLAT(false),
    /** A fraction added on top of nothing: 0.15 means +15%. Base value 0. */
    PERCENT_BONUS(true),
    /** A multiplier with base 1.0: 1.15 means +15%. */
    MULTIPLIER(true);

    private final boolean percent;

    UnitType(boolean percent) { this.percent = percent; }

    public boolean isPercent() { return percent; }
}
