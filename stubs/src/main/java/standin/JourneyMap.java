// Stand-in for JourneyMap's client: plugins, their subscriptions and the overlays shown, by display id.
package standin;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import journeymap.client.api.IClientAPI;
import journeymap.client.api.IClientPlugin;
import journeymap.client.api.display.DisplayType;
import journeymap.client.api.display.PolygonOverlay;
import journeymap.client.api.event.ClientEvent;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class JourneyMap implements IClientAPI {
    private final Map<String, IClientPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, EnumSet<ClientEvent.Type>> subscriptions = new HashMap<>();
    private final Map<String, PolygonOverlay> overlays = new LinkedHashMap<>();

    void addPlugin(IClientPlugin plugin) {
        plugins.put(plugin.getModId(), plugin);
        plugin.initialize(this);
    }

    /** Sends the event to each plugin that subscribed to its type. */
    public void fire(ClientEvent.Type type, ResourceKey<Level> dimension) {
        for (IClientPlugin plugin : plugins.values()) {
            if (subscriptions.getOrDefault(plugin.getModId(), EnumSet.noneOf(ClientEvent.Type.class)).contains(type)) {
                plugin.onEvent(new ClientEvent(type, dimension));
            }
        }
    }

    /** The overlays the map of that dimension shows. */
    public List<PolygonOverlay> shown(ResourceKey<Level> dimension) {
        return overlays.values().stream().filter(o -> o.getDimension().equals(dimension)).collect(Collectors.toList());
    }

    @Override
    public void show(PolygonOverlay overlay) { overlays.put(overlay.getDisplayId(), overlay); }

    @Override
    public void remove(PolygonOverlay overlay) { overlays.remove(overlay.getDisplayId()); }

    @Override
    public void removeAll(String modId, DisplayType displayType) {
        overlays.values().removeIf(o -> o.getModId().equals(modId));
    }

    // The player has not switched any overlay type off in JourneyMap's options
    @Override
    public boolean playerAccepts(String modId, DisplayType displayType) { return true; }

    @Override
    public void subscribe(String modId, EnumSet<ClientEvent.Type> types) { subscriptions.put(modId, EnumSet.copyOf(types)); }
}
