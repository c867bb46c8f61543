// Stand-in for Minecraft's ItemStack: a count of one item.
package net.minecraft.world.item;

public final class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

    /**
     * A null item counts as empty here, where Minecraft tests for air.
     */
    public boolean isEmpty() { return item == null || count <= 0; }

    @Override
    public String toString() { return count + " " + item; }
}
