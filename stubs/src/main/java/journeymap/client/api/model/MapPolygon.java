// Stand-in for JourneyMap's MapPolygon: the corner points of an area.
package journeymap.client.api.model;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;

public class MapPolygon {
    private final List<BlockPos> points;

    public MapPolygon(List<BlockPos> points) {
        this.points = points;
    }

    @Override
    public String toString() {
        return points.stream().map(p -> p.getX() + "," + p.getZ()).collect(Collectors.joining(" ", "[", "]"));
    }
}
