// Stand-in for Better Combat's WeaponAttributes: the attack data Better Combat holds for a weapon item.
package net.bettercombat.api;

public record WeaponAttributes(String category, boolean twoHanded, double attackRange) {
}
