/*
 * Registers GuardStone with JourneyMap through the @ClientPlugin annotation. It gives the API to
 * GuardStoneJourneymapBridge, subscribes to the mapping start, mapping stop and display update
 * events, and forwards each one to the matching bridge handler.
 */
package dlr.delarosaplay.guardstone.compat.journeymap;

import java.util.EnumSet;

import journeymap.client.api.ClientPlugin;
import journeymap.client.api.IClientAPI;
import journeymap.client.api.IClientPlugin;
import journeymap.client.api.event.ClientEvent;

@ClientPlugin
public class GuardStoneJourneymapPlugin implements IClientPlugin {

    private IClientAPI jmAPI;

    @Override
    public void initialize(IClientAPI jmClientApi) {
        jmAPI = jmClientApi;
        // The bridge receives the API before the subscription, so the first forwarded event finds
        // it already set.
        GuardStoneJourneymapBridge.initialize(jmClientApi);

        jmAPI.subscribe(
                getModId(),
                EnumSet.of(
                        ClientEvent.Type.MAPPING_STARTED,
                        ClientEvent.Type.MAPPING_STOPPED,
                        ClientEvent.Type.DISPLAY_UPDATE
                )
        );
    }

    @Override
    public String getModId() {
        // Used as the subscription id and must match the "guardstone" mod id the bridge uses for
        // its overlays.
        return "guardstone";
    }

    @Override
    public void onEvent(ClientEvent event) {
        switch (event.type) {
            case MAPPING_STARTED -> GuardStoneJourneymapBridge.onMappingStarted(event.dimension);
            case MAPPING_STOPPED -> GuardStoneJourneymapBridge.onMappingStopped();
            case DISPLAY_UPDATE -> GuardStoneJourneymapBridge.onDisplayUpdate(event.dimension);
            // Other event types are never subscribed, so this branch just ignores anything
            // unexpected.
            default -> {}
        }
    }
}
