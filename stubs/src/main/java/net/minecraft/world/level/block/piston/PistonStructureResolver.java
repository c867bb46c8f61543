// Stand-in for Minecraft's PistonStructureResolver: the line of blocks a piston moves, and what it breaks.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;

    private final Level level;
    private final BlockPos start;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    /** Extending, the piston pushes the line in front of it; retracting, a sticky piston pulls the block two ahead back one. */
    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.start = extending ? pistonPos.relative(pistonDirection) : pistonPos.relative(pistonDirection).relative(pistonDirection);
        this.pushDirection = extending ? pistonDirection : pistonDirection.getOpposite();
    }

    /** Walks the line from the start in the push direction: crops break, air ends it; false past twelve blocks. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        for (BlockPos pos = start; ; pos = pos.relative(pushDirection)) {
            Block block = level.getBlockState(pos).getBlock();
            if (block == Blocks.AIR) return true;
            if (block instanceof CropBlock) {
                toDestroy.add(pos);
                return true;
            }
            // Every other block is pushed, chests included; the game refuses blocks with block
            // entities and follows slime and honey.
            if (toPush.size() == MAX_PUSH) return false;
            toPush.add(pos);
        }
    }

    public Direction getPushDirection() { return pushDirection; }

    public List<BlockPos> getToPush() { return toPush; }

    public List<BlockPos> getToDestroy() { return toDestroy; }
}
