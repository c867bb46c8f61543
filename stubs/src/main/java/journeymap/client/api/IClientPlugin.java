// Stand-in for JourneyMap's IClientPlugin: a mod's plugin, handed the client API and sent its events.
package journeymap.client.api;

import journeymap.client.api.event.ClientEvent;

public interface IClientPlugin {
    void initialize(IClientAPI jmClientApi);

    String getModId();

    void onEvent(ClientEvent event);
}
