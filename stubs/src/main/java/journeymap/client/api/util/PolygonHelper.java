// Stand-in for JourneyMap's PolygonHelper: the polygon around a rectangle of blocks.
package journeymap.client.api.util;

import java.util.List;

import journeymap.client.api.model.MapPolygon;

import net.minecraft.core.BlockPos;

public final class PolygonHelper {
    private PolygonHelper() {}

    /** The outline of every block between the two corners: their outer edges, so the far corner is one past. */
    public static MapPolygon createBlockRect(BlockPos corner1, BlockPos corner2) {
        int minX = Math.min(corner1.getX(), corner2.getX());
        int minZ = Math.min(corner1.getZ(), corner2.getZ());
        int maxX = Math.max(corner1.getX(), corner2.getX()) + 1;
        int maxZ = Math.max(corner1.getZ(), corner2.getZ()) + 1;
        int y = corner1.getY();
        return new MapPolygon(List.of(new BlockPos(minX, y, minZ), new BlockPos(maxX, y, minZ),
                new BlockPos(maxX, y, maxZ), new BlockPos(minX, y, maxZ)));
    }
}
