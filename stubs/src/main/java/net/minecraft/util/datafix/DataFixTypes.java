// Stand-in for Minecraft 1.21.1's DataFixTypes: named only so SavedData.Factory has its third component (the stand-in never upgrades data).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
