/*
 * Sends the player a full zone sync for the level they are in whenever they log in or change
 * dimension. Both handlers do the same steps: they skip entities that are not ServerPlayer, skip
 * levels that GuardStoneConfig does not allow, and then hand the player and level to
 * GuardStoneNetwork.sendZonesFullSync.
 */
package dlr.delarosaplay.guardstone.listener;

import dlr.delarosaplay.guardstone.config.GuardStoneConfig;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "guardstone")
public class ZoneSyncListener {

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The level is read when the event fires, so the sync covers the dimension the player
            // is in at that moment.
            ServerLevel level = player.serverLevel();
            if (!GuardStoneConfig.isWorldAllowed(level)) return;
            GuardStoneNetwork.sendZonesFullSync(player, level);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // As in the login handler, the sync uses the level the player is in when this event
            // fires.
            ServerLevel level = player.serverLevel();
            if (!GuardStoneConfig.isWorldAllowed(level)) return;
            GuardStoneNetwork.sendZonesFullSync(player, level);
        }
    }
}
