/*
 * Client-side cache of guardstone zones, keyed first by dimension and then by zone centre, so each
 * dimension holds at most one zone per centre. Callers change it through replaceAll, upsert and
 * remove. replaceAll, upsert and any remove that finds an entry are forwarded to an optional
 * JourneyMap bridge that is reached by reflection. Every method synchronizes on the class because
 * the map is shared static state, and getAll hands out snapshots rather than the live map.
 */
package dlr.delarosaplay.guardstone.client;

import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public final class GuardStoneClientZoneStore {
    private GuardStoneClientZoneStore() {
    }

    /**
     * Outer map per dimension key; the inner map goes from zone centre to entry, so a later zone
     * with the same centre replaces the earlier one.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, GuardStoneNetwork.ZoneEntry>> ZONES_BY_DIMENSION =
            new HashMap<>();

    /**
     * Builds a fresh inner map instead of clearing the old one. A null or empty list leaves the
     * dimension with an empty map, null entries are skipped, and when two entries share a centre
     * the last one wins.
     */
    public static synchronized void replaceAll(ResourceKey<Level> dimension, List<GuardStoneNetwork.ZoneEntry> zones) {
        if (dimension == null) {
            return;
        }

        Map<BlockPos, GuardStoneNetwork.ZoneEntry> map = new HashMap<>();
        if (zones != null) {
            for (GuardStoneNetwork.ZoneEntry zone : zones) {
                if (zone == null) {
                    continue;
                }

                map.put(zone.getCenter(), zone);
            }
        }

        ZONES_BY_DIMENSION.put(dimension, map);
        GuardStoneJourneymapBridge.onZonesReplaced(dimension, map);
    }

    /**
     * The dimension's map is created on first use. An entry whose centre already exists overwrites
     * the old one, and the bridge is notified in both cases.
     */
    public static synchronized void upsert(ResourceKey<Level> dimension, GuardStoneNetwork.ZoneEntry zone) {
        if (dimension == null || zone == null) {
            return;
        }

        Map<BlockPos, GuardStoneNetwork.ZoneEntry> map =
                ZONES_BY_DIMENSION.computeIfAbsent(dimension, k -> new HashMap<>());
        map.put(zone.getCenter(), zone);
        GuardStoneJourneymapBridge.onZoneUpserted(dimension, zone);
    }

    public static synchronized void remove(ResourceKey<Level> dimension, BlockPos center) {
        if (dimension == null || center == null) {
            return;
        }

        Map<BlockPos, GuardStoneNetwork.ZoneEntry> map = ZONES_BY_DIMENSION.get(dimension);
        if (map == null) {
            return;
        }

        // The bridge is told only when a zone was actually present, so removing an unknown centre
        // does nothing.
        GuardStoneNetwork.ZoneEntry removed = map.remove(center);
        if (removed != null) {
            GuardStoneJourneymapBridge.onZoneRemoved(dimension, center);
        }
    }

    /**
     * Returns a read-only copy that callers can iterate while the store keeps changing. A null or
     * unknown dimension gives an empty list, and the order follows the HashMap.
     */
    public static synchronized List<GuardStoneNetwork.ZoneEntry> getAll(ResourceKey<Level> dimension) {
        Map<BlockPos, GuardStoneNetwork.ZoneEntry> map = ZONES_BY_DIMENSION.get(dimension);
        if (map == null || map.isEmpty()) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(new ArrayList<>(map.values()));
    }

    /**
     * Drops every dimension without notifying the bridge, unlike the other mutators.
     */
    public static synchronized void clearAll() {
        ZONES_BY_DIMENSION.clear();
    }

    /**
     * Forwards store changes to a class that is resolved by name, so this code loads without
     * JourneyMap classes on the classpath.
     */
    static final class GuardStoneJourneymapBridge {
        private static final String JOURNEYMAP_BRIDGE_CLASS =
                "dlr.delarosaplay.guardstone.compat.journeymap.GuardStoneJourneymapBridge";

        private GuardStoneJourneymapBridge() {
        }

        static void onZonesReplaced(ResourceKey<Level> dimension, Map<BlockPos, GuardStoneNetwork.ZoneEntry> zones) {
            // Passes the same map instance that the store keeps mutating through later upserts and
            // removals, not a copy.
            invoke("onZonesReplaced", new Class[]{ResourceKey.class, Map.class}, new Object[]{dimension, zones});
        }

        static void onZoneUpserted(ResourceKey<Level> dimension, GuardStoneNetwork.ZoneEntry zone) {
            invoke("onZoneUpserted", new Class[]{ResourceKey.class, GuardStoneNetwork.ZoneEntry.class},
                    new Object[]{dimension, zone});
        }

        static void onZoneRemoved(ResourceKey<Level> dimension, BlockPos center) {
            invoke("onZoneRemoved", new Class[]{ResourceKey.class, BlockPos.class}, new Object[]{dimension, center});
        }

        // Reflective call so JourneyMap classes are only touched when the mod is present
        private static void invoke(String methodName, Class<?>[] paramTypes, Object[] args) {
            if (!ModList.get().isLoaded("journeymap")) {
                return;
            }

            // Any failure, such as a missing class or method or an exception from the target, is
            // swallowed, so JourneyMap errors never reach the store's callers.
            try {
                Class<?> clazz = Class.forName(JOURNEYMAP_BRIDGE_CLASS);
                Method method = clazz.getMethod(methodName, paramTypes);
                // The target is null because the bridge methods are invoked as static methods.
                method.invoke(null, args);
            } catch (Throwable ignored) {
            }
        }
    }
}
