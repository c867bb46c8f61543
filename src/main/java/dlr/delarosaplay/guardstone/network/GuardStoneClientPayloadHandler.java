/*
 * Applies server-to-client GuardStone payloads on the client: it opens the guests and admin
 * screens from payload fields, refreshes the visible zone border, and keeps
 * GuardStoneClientZoneStore up to date per dimension. The store is updated in three ways: full
 * snapshots through replaceAll, single deltas through upsert or remove, and the overlay toggle.
 * Every handler does its work inside ctx.enqueueWork, so it runs on the client main thread, where
 * Minecraft, the level and the screens may be touched.
 */
package dlr.delarosaplay.guardstone.network;

import dlr.delarosaplay.guardstone.client.GuardStoneClientZoneStore;
import dlr.delarosaplay.guardstone.client.GuardStoneZoneBorderRenderer;
import dlr.delarosaplay.guardstone.client.screen.GuardStoneAdminConfigScreen;
import dlr.delarosaplay.guardstone.client.screen.GuardStoneZoneGuestsScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-Side Packet-Handler für alle Server→Client Pakete.
 * <p>
 * Die Klasse ist mit {@code @OnlyIn(Dist.CLIENT)} markiert, da sie nur
 * clientseitige Klassen verwendet.
 */
@OnlyIn(Dist.CLIENT)
public class GuardStoneClientPayloadHandler {

    /**
     * The logger is used only by the zone-sync and overlay-toggle handlers.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("GuardStone");

    /** Client öffnet den Zonen-Admin/Guests-Screen mit den mitgeschickten Daten. */
    public static void handleOpenZoneGuestsScreen(GuardStoneNetwork.OpenZoneGuestsScreenPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a local player, for example before a world is joined, the payload is dropped
            // and no screen opens.
            if (mc.player == null) return;
            // The arguments are passed in the payload's field order, so this list must stay in
            // line with the screen constructor's parameter order.
            GuardStoneZoneGuestsScreen screen =
                    new GuardStoneZoneGuestsScreen(
                            msg.center(), msg.ownerName(), msg.radius(), msg.height(), msg.depth(),
                            msg.guests(), msg.protectPlace(), msg.protectBreak(), msg.protectExplosions(),
                            msg.protectPistons(), msg.protectContainers(), msg.protectItemFrames(), msg.protectCrops());
            mc.setScreen(screen);
        });
    }

    /** Client aktualisiert sofort den sichtbaren Zonenrahmen nach Bearbeiten. */
    public static void handleUpdateZoneVisual(GuardStoneNetwork.UpdateZoneVisualPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;
            // The border is redrawn only if the renderer already shows this center, so editing
            // another zone never changes which zone is visible.
            if (GuardStoneZoneBorderRenderer.isShowingFor(msg.center())) {
                GuardStoneZoneBorderRenderer.setActiveZone(
                        msg.center(), msg.radius(), msg.height(), msg.depth(), true);
            }
        });
    }

    /** Client öffnet den Admin-Einstellungen-Screen. */
    public static void handleOpenAdminSettingsScreen(GuardStoneNetwork.OpenAdminSettingsScreenPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            GuardStoneAdminConfigScreen screen =
                    new GuardStoneAdminConfigScreen(
                            msg.defaultRadius(), msg.defaultHeight(), msg.defaultDepth(),
                            msg.maxStonesPerPlayer(), msg.craftingEnabled(), msg.destroyOnBreak(),
                            msg.journeymapOverlaysEnabled());
            mc.setScreen(screen);
        });
    }

    /** Client erhält vollständige Zonen-Snapshot-Liste. */
    public static void handleSyncZones(GuardStoneNetwork.SyncZonesPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // A null zone list is logged as 0 zones, but it is still passed on to replaceAll.
            LOGGER.info("[GuardStone] Client received SyncZonesPacket dim={} zones={}",
                    msg.dimension().location(), msg.zones() != null ? msg.zones().size() : 0);
            // The snapshot goes to the dimension named in the payload, which need not be the
            // dimension the client is in now.
            GuardStoneClientZoneStore.replaceAll(msg.dimension(), msg.zones());
        });
    }

    /** Client verarbeitet ein einzelnes Zonen-Delta (UPSERT oder REMOVE). */
    public static void handleZoneDelta(GuardStoneNetwork.ZoneDeltaPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Any action other than REMOVE is treated as an upsert. REMOVE uses the center of the
            // payload's zone as the key, so msg.zone() is read even when a zone is removed.
            if (msg.action() == GuardStoneNetwork.ZoneDeltaAction.REMOVE) {
                GuardStoneClientZoneStore.remove(msg.dimension(), msg.zone().getCenter());
            } else {
                GuardStoneClientZoneStore.upsert(msg.dimension(), msg.zone());
            }
        });
    }

    /** Client wechselt den Overlay-Status und leert bzw. füllt den lokalen Store neu. */
    public static void handleSetJourneymapOverlaysEnabled(GuardStoneNetwork.SetJourneymapOverlaysEnabledPayload msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            LOGGER.info("[GuardStone] Client received SetJourneymapOverlaysEnabledPacket enabled={}", msg.enabled());
            // When overlays are disabled, everything is cleared and the current dimension is then
            // set to an empty list; with no level loaded, only clearAll runs.
            if (!msg.enabled()) {
                GuardStoneClientZoneStore.clearAll();
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) {
                    GuardStoneClientZoneStore.replaceAll(
                            mc.level.dimension(), new ArrayList<>());
                }
            } else {
                Minecraft mc = Minecraft.getInstance();
                // When overlays are enabled, the entries already stored for the current dimension
                // are read and written back through replaceAll; nothing new is fetched here.
                if (mc.level != null) {
                    ResourceKey<Level> dim = mc.level.dimension();
                    List<GuardStoneNetwork.ZoneEntry> existing =
                            GuardStoneClientZoneStore.getAll(dim);
                    GuardStoneClientZoneStore.replaceAll(dim, existing);
                }
            }
        });
    }
}
