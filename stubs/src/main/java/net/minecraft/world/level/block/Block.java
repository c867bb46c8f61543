// Stand-in for Minecraft's Block: a block type, its default state, its item and its drops.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import standin.Console;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) {
        super(properties);
    }

    public BlockState defaultBlockState() { return defaultState; }

    /** The item that places this block, or null. */
    public Item asItem() { return Item.BY_BLOCK.get(this); }

    /** Drops the stack at that position on a server (printed where the game spawns an item entity). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The game also skips the drop when the block drops game rule is off; this stub always
        // drops.
        if (level.isClientSide() || stack.isEmpty()) return;
        Console.print("[server] drop " + stack + " at " + pos);
    }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
