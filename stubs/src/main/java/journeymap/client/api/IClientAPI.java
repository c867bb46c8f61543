// Stand-in for JourneyMap's IClientAPI: shows and removes a mod's overlays, and sends it the events it asks for.
package journeymap.client.api;

import java.util.EnumSet;

import journeymap.client.api.display.DisplayType;
import journeymap.client.api.display.PolygonOverlay;
import journeymap.client.api.event.ClientEvent;

public interface IClientAPI {
    void show(PolygonOverlay overlay);

    void remove(PolygonOverlay overlay);

    void removeAll(String modId, DisplayType displayType);

    boolean playerAccepts(String modId, DisplayType displayType);

    void subscribe(String modId, EnumSet<ClientEvent.Type> types);
}
