/*
 * Draws each GuardStone zone on the JourneyMap client map as a square polygon overlay.
 * JourneyMap's client API arrives once through initialize; until then every handler returns
 * without doing anything. Mapping start, display updates and full zone replacement all clear the
 * overlays and rebuild them from GuardStoneClientZoneStore for the given dimension. Single-zone
 * upserts and removals change just one overlay. The OVERLAYS map tracks what has been shown, keyed
 * by dimension and stone position, so that a later removal can find the matching overlay object.
 */
package dlr.delarosaplay.guardstone.compat.journeymap;

import dlr.delarosaplay.guardstone.client.GuardStoneClientZoneStore;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import journeymap.client.api.IClientAPI;
import journeymap.client.api.display.DisplayType;
import journeymap.client.api.display.PolygonOverlay;
import journeymap.client.api.model.MapPolygon;
import journeymap.client.api.model.ShapeProperties;
import journeymap.client.api.model.TextProperties;
import journeymap.client.api.util.PolygonHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks directly with JourneyMap to render the zones as polygon overlays.
 */
public final class GuardStoneJourneymapBridge {
    private GuardStoneJourneymapBridge() {}

    private static final Logger LOGGER = LoggerFactory.getLogger("GuardStone");

    /**
     * Written from the plugin's initialize and read once into a local by each handler, so a
     * handler works with one consistent API reference throughout.
     */
    private static volatile IClientAPI jmAPI;
    /**
     * Not synchronized; it relies on every handler being called from the same client thread.
     */
    private static final Map<String, PolygonOverlay> OVERLAYS = new HashMap<>();

    public static void initialize(IClientAPI api) {
        jmAPI = api;
    }

    public static void onMappingStarted(ResourceKey<Level> dim) {
        renderAll(dim);
    }

    /**
     * Drops every GuardStone polygon from JourneyMap and forgets the local copies, so the next
     * rebuild starts empty.
     */
    public static void onMappingStopped() {
        IClientAPI api = jmAPI;
        if (api == null) return;
        api.removeAll("guardstone", DisplayType.Polygon);
        OVERLAYS.clear();
    }

    public static void onDisplayUpdate(ResourceKey<Level> dim) {
        renderAll(dim);
    }

    /**
     * The zones argument is not read; the overlays are rebuilt from the client zone store instead.
     */
    public static void onZonesReplaced(ResourceKey<Level> dim, Map<BlockPos, GuardStoneNetwork.ZoneEntry> zones) {
        renderAll(dim);
    }

    public static void onZoneUpserted(ResourceKey<Level> dim, GuardStoneNetwork.ZoneEntry z) {
        IClientAPI api = jmAPI;
        if (api == null || z == null) return;
        try {
            PolygonOverlay poly = createOverlay(dim, z);
            // The overlay is stored even when the player hides GuardStone polygons, so
            // onZoneRemoved can still find and remove it later.
            OVERLAYS.put(makeKey(dim, z.getCenter()), poly);
            if (api.playerAccepts("guardstone", DisplayType.Polygon)) {
                api.show(poly);
            }
        } catch (Exception e) {
            LOGGER.warn("[GuardStone] could not show the overlay of the zone at {}", z.getCenter(), e);
        }
    }

    /**
     * A center that was never shown, or was already removed, leaves both JourneyMap and the map
     * untouched.
     */
    public static void onZoneRemoved(ResourceKey<Level> dim, BlockPos center) {
        IClientAPI api = jmAPI;
        if (api == null || dim == null || center == null) return;

        String key = makeKey(dim, center);
        PolygonOverlay old = OVERLAYS.remove(key);
        if (old != null) {
            api.remove(old);
        }
    }

    private static void renderAll(ResourceKey<Level> dim) {
        IClientAPI api = jmAPI;
        if (api == null || dim == null) return;
        // When the player hides this display type it returns before clearing, so overlays and
        // OVERLAYS from an earlier render stay as they are.
        if (!api.playerAccepts("guardstone", DisplayType.Polygon)) return;

        api.removeAll("guardstone", DisplayType.Polygon);
        OVERLAYS.clear();

        List<GuardStoneNetwork.ZoneEntry> zones = GuardStoneClientZoneStore.getAll(dim);
        for (GuardStoneNetwork.ZoneEntry z : zones) {
            // A failure on one zone is logged and skipped, so the remaining zones still get drawn.
            try {
                PolygonOverlay poly = createOverlay(dim, z);
                OVERLAYS.put(makeKey(dim, z.getCenter()), poly);
                api.show(poly);
            } catch (Exception e) {
                LOGGER.warn("[GuardStone] could not show the overlay of the zone at {}", z.getCenter(), e);
            }
        }
    }

    private static PolygonOverlay createOverlay(ResourceKey<Level> dim, GuardStoneNetwork.ZoneEntry z) {
        BlockPos c = z.getCenter();
        // A negative radius is clamped to 0, which draws a single-block square.
        int r = Math.max(0, z.getRadius());

        // The square spans the radius on both X and Z at the stone's height; center (10,64,-5)
        // with r=16 gives corners (-6,64,-21) and (26,64,11).
        BlockPos p1 = new BlockPos(c.getX() - r, c.getY(), c.getZ() - r);
        BlockPos p2 = new BlockPos(c.getX() + r, c.getY(), c.getZ() + r);

        MapPolygon polygon = PolygonHelper.createBlockRect(p1, p2);

        int color = colorForOwner(z.getOwner());

        ShapeProperties shape = new ShapeProperties()
                .setStrokeWidth(2.0f)
                .setStrokeColor(color)
                .setStrokeOpacity(0.85f)
                .setFillColor(color)
                .setFillOpacity(0.25f);

        TextProperties text = new TextProperties()
                .setBackgroundColor(0x000000)
                .setBackgroundOpacity(0.35f)
                .setColor(color)
                .setOpacity(1.0f)
                .setMinZoom(2)
                .setFontShadow(true);

        String id = displayIdFor(dim, c);
        // A missing or blank owner name falls back to the owner's UUID string as the label.
        String label = (z.getOwnerName() != null && !z.getOwnerName().isBlank())
                ? z.getOwnerName()
                : z.getOwner().toString();

        PolygonOverlay poly = new PolygonOverlay("guardstone", id, dim, shape, polygon);
        poly.setOverlayGroupName("GuardStone Zones")
                .setLabel(label)
                .setTextProperties(text);

        return poly;
    }

    /**
     * Local lookup key, for example "minecraft:overworld:10,64,-5"; it must be built the same way
     * on upsert, render and removal.
     */
    private static String makeKey(ResourceKey<Level> dim, BlockPos center) {
        return dim.location() + ":" + center.getX() + "," + center.getY() + "," + center.getZ();
    }

    /**
     * Colons become underscores, for example zone_minecraft_overworld_10_64_-5, and the same
     * dimension and position always give the same id.
     */
    private static String displayIdFor(ResourceKey<Level> dim, BlockPos center) {
        // Display id igual estable: no dependemos del nombre del jugador (puede cambiar)
        return "zone_" + dim.location().toString().replace(':', '_') + "_" + center.getX() + "_" + center.getY() + "_" + center.getZ();
    }

    private static int colorForOwner(UUID owner) {
        if (owner == null) return 0xFFFFFF;
        // The low 16 bits of the UUID hash map to a hue from 0 to 1; bits 0x8000 give hue about
        // 0.5, which HSBtoRGB turns into 0xFF26FFFF, and the mask keeps 0x26FFFF without the alpha
        // byte.
        int h = owner.hashCode();
        float hue = ((h & 0xFFFF) / (float) 0xFFFF);
        int rgb = Color.HSBtoRGB(hue, 0.85f, 1.0f);
        return rgb & 0xFFFFFF;
    }
}
