package dlr.delarosaplay.guardstone.data;

import dlr.delarosaplay.guardstone.model.GuardStoneZone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists the active GuardStone zones of one dimension to that level's data storage.
 *
 * <p>Stored under the name {@value DATA_NAME}. The zones are indexed by their
 * {@link BlockPos center}.</p>
 */
public class GuardStoneZoneData extends SavedData {

    private static final String DATA_NAME = "guardstone_zones";

    /** Keyed by the GuardStone block's world position. */
    private final Map<BlockPos, GuardStoneZone> zones = new HashMap<>();

    // ── Static accessor ───────────────────────────────────────────────────────

    /**
     * Returns (and lazily creates) the zone data of the given level.
     * The data is stored in that level's {@link ServerLevel#getDataStorage()},
     * so each dimension keeps its own zones.
     */
    public static GuardStoneZoneData get(ServerLevel level) {
        // Unlike the server settings, this uses the given level's own storage, so zones are kept
        // per dimension.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GuardStoneZoneData::new, GuardStoneZoneData::load),
                DATA_NAME
        );
    }

    // ── Serialisation ─────────────────────────────────────────────────────────

    public static GuardStoneZoneData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuardStoneZoneData data = new GuardStoneZoneData();
        // A tag without a zones list loads as an empty store.
        if (tag.contains("zones", Tag.TAG_LIST)) {
            ListTag list = tag.getList("zones", Tag.TAG_COMPOUND);
            for (Tag element : list) {
                // If the list holds another element type, getList yields an empty list. This check
                // only guards the loop itself.
                if (!(element instanceof CompoundTag zoneTag)) continue;
                // Missing coordinates read as 0, so a damaged entry lands at the origin rather
                // than being dropped.
                int x = zoneTag.getInt("x");
                int y = zoneTag.getInt("y");
                int z = zoneTag.getInt("z");
                BlockPos center = new BlockPos(x, y, z);

                // Owner UUID stored as string; zones without a valid owner are skipped
                UUID owner;
                // An absent or unparsable owner drops the whole zone, because ownership counts and
                // checks need a non-null owner.
                if (!zoneTag.contains("owner")) continue;
                try { owner = UUID.fromString(zoneTag.getString("owner")); }
                catch (IllegalArgumentException e) { continue; }

                // Missing sizes read as 0, giving a zone with no extent beyond its center along
                // that axis.
                int radius = zoneTag.getInt("radius");
                int height = zoneTag.getInt("height");
                int depth  = zoneTag.getInt("depth");

                // Protection flags — default true when missing
                boolean protectPlace      = !zoneTag.contains("protectPlace")      || zoneTag.getBoolean("protectPlace");
                boolean protectBreak      = !zoneTag.contains("protectBreak")      || zoneTag.getBoolean("protectBreak");
                boolean protectExplosions = !zoneTag.contains("protectExplosions") || zoneTag.getBoolean("protectExplosions");
                boolean protectPistons    = !zoneTag.contains("protectPistons")    || zoneTag.getBoolean("protectPistons");
                boolean protectContainers = !zoneTag.contains("protectContainers") || zoneTag.getBoolean("protectContainers");
                boolean protectItemFrames = !zoneTag.contains("protectItemFrames") || zoneTag.getBoolean("protectItemFrames");
                boolean protectCrops      = !zoneTag.contains("protectCrops")      || zoneTag.getBoolean("protectCrops");

                // The flags are applied after construction, so they override whatever defaults the
                // zone constructor sets.
                GuardStoneZone zone = new GuardStoneZone(center, owner, radius, height, depth);
                zone.setProtectBlockPlace(protectPlace);
                zone.setProtectBlockBreak(protectBreak);
                zone.setProtectExplosions(protectExplosions);
                zone.setProtectPistons(protectPistons);
                zone.setProtectContainers(protectContainers);
                zone.setProtectItemFrames(protectItemFrames);
                zone.setProtectCrops(protectCrops);

                // Load trusted players list (optional; invalid entries are skipped)
                if (zoneTag.contains("trusted", Tag.TAG_LIST)) {
                    // Asking for string elements means a list of any other type reads as empty,
                    // leaving the zone with no trusted players.
                    ListTag trustedList = zoneTag.getList("trusted", Tag.TAG_STRING);
                    for (int i = 0; i < trustedList.size(); i++) {
                        String raw = trustedList.getString(i);
                        try { zone.addTrusted(UUID.fromString(raw)); }
                        catch (IllegalArgumentException ignored) {}
                    }
                }

                // Entries with the same center overwrite each other, so only the last one in the
                // list survives.
                data.zones.put(center, zone);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Every flag is written explicitly, so the load-time default of true applies only when a
        // key is absent.
        for (GuardStoneZone zone : zones.values()) {
            CompoundTag zoneTag = new CompoundTag();
            BlockPos center = zone.getCenter();
            zoneTag.putInt("x", center.getX());
            zoneTag.putInt("y", center.getY());
            zoneTag.putInt("z", center.getZ());
            zoneTag.putString("owner", zone.getOwner().toString());
            zoneTag.putInt("radius", zone.getRadius());
            zoneTag.putInt("height", zone.getHeight());
            zoneTag.putInt("depth", zone.getDepth());
            zoneTag.putBoolean("protectPlace",      zone.isProtectBlockPlace());
            zoneTag.putBoolean("protectBreak",      zone.isProtectBlockBreak());
            zoneTag.putBoolean("protectExplosions", zone.isProtectExplosions());
            zoneTag.putBoolean("protectPistons",    zone.isProtectPistons());
            zoneTag.putBoolean("protectContainers", zone.isProtectContainers());
            zoneTag.putBoolean("protectItemFrames", zone.isProtectItemFrames());
            zoneTag.putBoolean("protectCrops", zone.isProtectCrops());

            // Only write trusted list if non-empty
            Set<UUID> trusted = zone.getTrustedPlayers();
            // Load treats an absent list as no trusted players, so skipping it keeps a save and
            // reload unchanged.
            if (!trusted.isEmpty()) {
                ListTag trustedList = new ListTag();
                for (UUID id : trusted) {
                    trustedList.add(StringTag.valueOf(id.toString()));
                }
                zoneTag.put("trusted", trustedList);
            }

            list.add(zoneTag);
        }
        tag.put("zones", list);
        return tag;
    }

    // ── Zone CRUD ─────────────────────────────────────────────────────────────

    public void addZone(GuardStoneZone zone) {
        // Replaces any zone already at this center. Overlap and per-player limits are not checked
        // here.
        zones.put(zone.getCenter(), zone);
        setDirty();
    }

    public void removeZone(BlockPos center) {
        // The store is marked dirty even when no zone existed at this center.
        zones.remove(center);
        setDirty();
    }

    public List<GuardStoneZone> getAllZones() {
        // A new list, so callers may add or remove zones while iterating. The zone objects
        // themselves are still shared.
        return new ArrayList<>(zones.values());
    }

    /** Returns the zone associated with the given GuardStone position, or {@code null}. */
    public GuardStoneZone getZoneAt(BlockPos center) {
        return zones.get(center);
    }

    /**
     * Returns the zone that <em>contains</em> the given position, or {@code null}.
     * If multiple zones overlap the position, the first matching one is returned.
     */
    public GuardStoneZone getZoneContaining(BlockPos pos) {
        // HashMap order is unspecified, so with overlapping zones which one matches is arbitrary.
        for (GuardStoneZone zone : zones.values()) {
            if (zone.contains(pos)) return zone;
        }
        return null;
    }

    /**
     * Returns {@code true} if a zone described by the given parameters would
     * intersect any already-registered zone.
     */
    public boolean hasIntersectingZone(BlockPos center, int radius, int height, int depth) {
        for (GuardStoneZone zone : zones.values()) {
            if (zone.intersects(center, radius, height, depth)) return true;
        }
        return false;
    }

    /**
     * Like {@link #hasIntersectingZone} but ignores {@code self}, so an existing zone
     * does not conflict with itself.
     */
    public boolean hasIntersectingZoneExcept(BlockPos center, int radius, int height, int depth, GuardStoneZone self) {
        for (GuardStoneZone zone : zones.values()) {
            // Compared by identity, so an equal but separate zone object is still counted as a
            // conflict.
            if (zone == self) continue;
            if (zone.intersects(center, radius, height, depth)) return true;
        }
        return false;
    }

    /** Returns the number of zones owned by the given player. */
    public int countZonesOwnedBy(UUID owner) {
        int count = 0;
        for (GuardStoneZone zone : zones.values()) {
            // A null owner argument matches nothing and yields 0.
            if (zone.getOwner().equals(owner)) count++;
        }
        return count;
    }

    /** Returns a list of all zones owned by the given player. */
    public List<GuardStoneZone> getZonesOwnedBy(UUID owner) {
        List<GuardStoneZone> result = new ArrayList<>();
        for (GuardStoneZone zone : zones.values()) {
            if (zone.getOwner().equals(owner)) result.add(zone);
        }
        return result;
    }

    /**
     * Marks this data store as dirty so that it is flushed to disk on the next save.
     * Call this after mutating a zone directly obtained from the store (e.g. adding a trusted player).
     */
    public void markDirty() { setDirty(); }
}
