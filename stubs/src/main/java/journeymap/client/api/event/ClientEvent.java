// Stand-in for JourneyMap's ClientEvent: mapping started or stopped in a dimension, or the map redrawn.
package journeymap.client.api.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientEvent {
    public final Type type;
    public final ResourceKey<Level> dimension;

    public ClientEvent(Type type, ResourceKey<Level> dimension) {
        this.type = type;
        this.dimension = dimension;
    }

    public enum Type {
        MAPPING_STARTED, MAPPING_STOPPED, DISPLAY_UPDATE
    }
}
