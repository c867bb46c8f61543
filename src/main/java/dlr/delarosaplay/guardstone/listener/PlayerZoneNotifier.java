package dlr.delarosaplay.guardstone.listener;

import com.mojang.authlib.GameProfile;

import dlr.delarosaplay.guardstone.config.GuardStoneConfig;
import dlr.delarosaplay.guardstone.data.GuardStoneZoneData;
import dlr.delarosaplay.guardstone.model.GuardStoneZone;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Serverseitige Überwachung der Spielerposition relativ zu GuardStoneZonen.
 *
 * Sendet dezente Statusmeldungen (Action-Bar) beim Betreten/Verlassen von Zonen.
 *
 * Funktionsweise:
 * <ul>
 *   <li>Trackt die zuletzt bekannte Zone eines Spielers via dessen Zone-Mittelpunkt.</li>
 *   <li>Beim Wechsel zwischen Zonen wird die Nachricht passend angepasst.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "guardstone")
public class PlayerZoneNotifier {

    // Speichert, in welcher Zone der Spieler zuletzt war (über Zone-Mittelpunkt)
    private static final Map<UUID, BlockPos> LAST_ZONE_CENTER = new HashMap<>();

    /**
     * Runs after each player tick. Each run looks up the zone at the player's block position, so
     * entering or leaving is noticed within one tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = player.level();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;

        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        BlockPos currentPos = player.blockPosition();
        GuardStoneZone currentZone = data.getZoneContaining(currentPos);
        UUID playerId = player.getUUID();
        BlockPos lastCenterPos = LAST_ZONE_CENTER.get(playerId);
        // The last zone is found again through its stored center. If that zone no longer exists,
        // lastZone is null and no exit message is shown.
        GuardStoneZone lastZone = (lastCenterPos != null) ? data.getZoneAt(lastCenterPos) : null;

        // Keine Änderung - nichts tun
        if (currentZone == lastZone) return;

        // Verlassen der letzten Zone?
        if (lastZone != null) {
            // Moving straight from one zone into another sends the exit message and then the enter
            // message in the same tick, both to the action bar.
            if (currentZone == null || !lastZone.equals(currentZone)) {
                String ownerName = getOwnerName(serverLevel, lastZone.getOwner());
                player.displayClientMessage(
                    Component.translatable("message.guardstone.zone_exit", ownerName),
                    true
                );
            }
        }

        // Betreten neuer Zone?
        if (currentZone != null && currentZone != lastZone) {
            String ownerName = getOwnerName(serverLevel, currentZone.getOwner());
            player.displayClientMessage(
                Component.translatable("message.guardstone.zone_enter", ownerName),
                true
            );
            // Only the center is kept per player. The entry is dropped once the player stands
            // outside every zone.
            LAST_ZONE_CENTER.put(playerId, currentZone.getCenter());
        } else {
            // Außerhalb irgendeiner Zone
            LAST_ZONE_CENTER.remove(playerId);
        }
    }

    /**
     * Ermittelt den Namen des Zonenbesitzers.
     * Nutzt zuerst den online-Spielerzugriff, fällt dann auf den Profile-Cache zurück.
     */
    private static String getOwnerName(ServerLevel level, UUID ownerId) {
        // Lookup order is the online player's name, then the server's profile cache, then the raw
        // UUID text when no name is known.
        MinecraftServer server = level.getServer();
        if (server == null) return ownerId.toString();

        // Versuche Spieler beim aktuellen Server zu finden
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
        if (owner != null) {
            return owner.getName().getString();
        }

        // Nutze Profile-Cache (GameProfileCache unterstützt get(UUID) Signatur)
        GameProfileCache profileCache = server.getProfileCache();
        if (profileCache != null) {
            Optional<GameProfile> profileOpt = profileCache.get(ownerId);
            if (profileOpt.isPresent()) {
                return profileOpt.get().getName();
            }
        }

        // Fallback: schreibe die UUID
        return ownerId.toString();
    }
}
