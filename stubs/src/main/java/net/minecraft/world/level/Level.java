// Stand-in for Minecraft's Level: one dimension's blocks by position, air elsewhere.
package net.minecraft.world.level;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks;

    protected Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks) {
        this.dimension = dimension;
        this.blocks = blocks;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() { return dimension; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).getBlock() == Blocks.AIR; }

    /**
     * Only swaps the stored state: no neighbour updates, block entities or client sync, unlike
     * Minecraft.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.getBlock() == Blocks.AIR) return blocks.remove(pos) != null;
        return blocks.put(pos.immutable(), state) != state;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return blocks.remove(pos) != null; }
}
