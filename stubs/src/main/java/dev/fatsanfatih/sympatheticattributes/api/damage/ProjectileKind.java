// Stand-in for the Sympathetic Attributes core's ProjectileKind: what kind of projectile dealt a hit.
package dev.fatsanfatih.sympatheticattributes.api.damage;

public enum ProjectileKind {
    ARROW,
    THROWN,
    OTHER
}
