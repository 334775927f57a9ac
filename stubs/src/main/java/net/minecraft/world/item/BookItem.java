// Stand-in for Minecraft 1.21.1's BookItem: a book that can be enchanted.
package net.minecraft.world.item;

public class BookItem extends Item {
    public BookItem(Properties properties) {
        super(properties);
    }
}
