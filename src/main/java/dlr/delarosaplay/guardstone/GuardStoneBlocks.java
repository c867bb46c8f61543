/*
 * Declares five guardstone block tiers, each with a matching block item, through deferred
 * registers that fill the game's block and item registries once register attaches them to the mod
 * event bus. Every tier has the same hardness and blast resistance and differs only in map colour.
 * The suppliers resolve only after registration has run, so each item factory reads its block
 * supplier lazily, inside the lambda.
 */
package dlr.delarosaplay.guardstone;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class GuardStoneBlocks {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, GuardStone.MOD_ID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, GuardStone.MOD_ID);

    /**
     * Hardness 1.5 and blast resistance 6.0 are the same pair for every tier; the map colour only
     * sets how the block shows on vanilla maps.
     */
    public static final Supplier<Block> GUARDSTONE_BLOCK = BLOCKS.register("guardstone_block", () ->
            new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(1.5F, 6.0F)));

    /**
     * GUARDSTONE_BLOCK.get() is called inside the factory, so it runs during item registration,
     * after the block registry has been filled; calling it at class load would fail.
     */
    public static final Supplier<Item> GUARDSTONE_BLOCK_ITEM = ITEMS.register("guardstone_block", () ->
            new BlockItem(GUARDSTONE_BLOCK.get(), new Item.Properties()));

    public static final Supplier<Block> GUARDSTONE_BLOCK_IRON = BLOCKS.register("guardstone_block_iron", () ->
            new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5F, 6.0F)));

    public static final Supplier<Item> GUARDSTONE_BLOCK_IRON_ITEM = ITEMS.register("guardstone_block_iron", () ->
            new BlockItem(GUARDSTONE_BLOCK_IRON.get(), new Item.Properties()));

    public static final Supplier<Block> GUARDSTONE_BLOCK_GOLD = BLOCKS.register("guardstone_block_gold", () ->
            new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.5F, 6.0F)));

    public static final Supplier<Item> GUARDSTONE_BLOCK_GOLD_ITEM = ITEMS.register("guardstone_block_gold", () ->
            new BlockItem(GUARDSTONE_BLOCK_GOLD.get(), new Item.Properties()));

    public static final Supplier<Block> GUARDSTONE_BLOCK_DIAMOND = BLOCKS.register("guardstone_block_diamond", () ->
            new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DIAMOND)
                    .strength(1.5F, 6.0F)));

    public static final Supplier<Item> GUARDSTONE_BLOCK_DIAMOND_ITEM = ITEMS.register("guardstone_block_diamond", () ->
            new BlockItem(GUARDSTONE_BLOCK_DIAMOND.get(), new Item.Properties()));

    public static final Supplier<Block> GUARDSTONE_BLOCK_NETHERITE = BLOCKS.register("guardstone_block_netherite", () ->
            new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.5F, 6.0F)));

    public static final Supplier<Item> GUARDSTONE_BLOCK_NETHERITE_ITEM = ITEMS.register("guardstone_block_netherite", () ->
            new BlockItem(GUARDSTONE_BLOCK_NETHERITE.get(), new Item.Properties()));

    /**
     * Call this during mod construction, before the registry events fire, or nothing declared
     * above is registered; a deferred register can be attached to only one bus.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
