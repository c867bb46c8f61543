// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the console use, each with its item.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of()), false);
    public static final Block STONE = register("stone", new Block(Properties.of()), true);
    public static final Block CHEST = register("chest", new BaseEntityBlock(Properties.of()), true);
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of()), true);
    public static final Block FARMLAND = register("farmland", new FarmBlock(Properties.of()), true);
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Properties.of()), true);
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of()), true);
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of()), true);
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(Properties.of()), true);
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(Properties.of()), true);

    private Blocks() {}

    /**
     * Unlike the game, where Items registers block items separately, this registers each block's
     * item here under the same id; air gets none.
     */
    private static Block register(String name, Block block, boolean withItem) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        BuiltInRegistries.BLOCK.register(id, block);
        if (withItem) BuiltInRegistries.ITEM.register(id, new BlockItem(block, new Item.Properties()));
        return block;
    }
}
