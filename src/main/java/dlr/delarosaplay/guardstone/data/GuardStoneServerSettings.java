/*
 * Stores server-wide GuardStone settings as saved data in the overworld, so every dimension shares
 * one copy. The constructor fills each field from the config. `apply` turns on the override flag,
 * copies in the admin values and marks the data dirty; `resetToConfig` clears the flag and reloads
 * the config values. `save` writes the field values only while overrides are on, and `load` reads
 * them back only when the stored flag is true. The static getters fetch this instance and return
 * the stored value under overrides, or otherwise read the config again on each call.
 */
package dlr.delarosaplay.guardstone.data;

import dlr.delarosaplay.guardstone.config.GuardStoneConfig;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide configurable GuardStone settings.
 *
 * <p>Values are seeded from the mod config. Once admin overrides have been applied, the stored
 * values take precedence over the config; otherwise the config values are used.</p>
 */
public class GuardStoneServerSettings extends SavedData {

    private static final String DATA_NAME = "guardstone_server_settings";

    /**
     * Stays false until `apply` runs or `load` finds a true stored flag; every static getter
     * branches on it to pick stored values or live config values.
     */
    private boolean adminOverrides = false;
    private int defaultRadius;
    private int defaultHeight;
    private int defaultDepth;
    private int maxStonesPerPlayer;
    private boolean craftingEnabled;
    private boolean destroyOnBreak;
    /**
     * This setting has no config source: the constructor and a reset set it to true, and its
     * getter returns true whenever overrides are off.
     */
    private boolean journeymapOverlaysEnabled;

    /**
     * Serves as the factory for fresh data and as the starting point for `load`, so any key
     * missing from a tag keeps the config value filled in here.
     */
    public GuardStoneServerSettings() {
        refreshFromConfig();
    }

    private void refreshFromConfig() {
        this.defaultRadius = GuardStoneConfig.defaultRadius();
        this.defaultHeight = GuardStoneConfig.defaultHeight();
        this.defaultDepth = GuardStoneConfig.defaultDepth();
        this.maxStonesPerPlayer = GuardStoneConfig.maxStonesPerPlayer();
        this.craftingEnabled = GuardStoneConfig.isGuardstoneCraftingEnabled();
        this.destroyOnBreak = GuardStoneConfig.destroyGuardstoneOnBreak();
        this.journeymapOverlaysEnabled = true;
    }

    public static GuardStoneServerSettings get(ServerLevel level) {
        // Any level passed in resolves to the overworld, so all callers share one instance stored
        // under `DATA_NAME` there.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GuardStoneServerSettings::new, GuardStoneServerSettings::load),
                DATA_NAME
        );
    }

    public static GuardStoneServerSettings load(CompoundTag tag, HolderLookup.Provider registries) {
        GuardStoneServerSettings settings = new GuardStoneServerSettings();

        // A tag with the flag false but, say, defaultRadius 12 yields an object whose fields all
        // hold config values; the 12 is ignored.
        if (tag.contains("adminOverrides") && tag.getBoolean("adminOverrides")) {
            settings.adminOverrides = true;
            if (tag.contains("defaultRadius")) settings.defaultRadius = tag.getInt("defaultRadius");
            if (tag.contains("defaultHeight")) settings.defaultHeight = tag.getInt("defaultHeight");
            if (tag.contains("defaultDepth")) settings.defaultDepth = tag.getInt("defaultDepth");
            if (tag.contains("maxStonesPerPlayer")) settings.maxStonesPerPlayer = tag.getInt("maxStonesPerPlayer");
            if (tag.contains("craftingEnabled")) settings.craftingEnabled = tag.getBoolean("craftingEnabled");
            if (tag.contains("destroyOnBreak")) settings.destroyOnBreak = tag.getBoolean("destroyOnBreak");
            if (tag.contains("journeymapOverlaysEnabled")) {
                settings.journeymapOverlaysEnabled = tag.getBoolean("journeymapOverlaysEnabled");
            }
        }

        return settings;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("adminOverrides", adminOverrides);
        // With overrides off only the flag is written, so stale numbers never come back on load to
        // shadow later config edits.
        if (adminOverrides) {
            tag.putInt("defaultRadius", defaultRadius);
            tag.putInt("defaultHeight", defaultHeight);
            tag.putInt("defaultDepth", defaultDepth);
            tag.putInt("maxStonesPerPlayer", maxStonesPerPlayer);
            tag.putBoolean("craftingEnabled", craftingEnabled);
            tag.putBoolean("destroyOnBreak", destroyOnBreak);
            tag.putBoolean("journeymapOverlaysEnabled", journeymapOverlaysEnabled);
        }
        return tag;
    }

    public void apply(int radius, int height, int depth, int maxStones,
                      boolean craftingEnabled, boolean destroyOnBreak,
                      boolean journeymapOverlaysEnabled) {
        // No range checks are done here; each value is stored exactly as given, zero or negative
        // included.
        this.adminOverrides = true;
        this.defaultRadius = radius;
        this.defaultHeight = height;
        this.defaultDepth = depth;
        this.maxStonesPerPlayer = maxStones;
        this.craftingEnabled = craftingEnabled;
        this.destroyOnBreak = destroyOnBreak;
        this.journeymapOverlaysEnabled = journeymapOverlaysEnabled;
        // Without marking dirty, the storage would not write the new values, and the overrides
        // would be gone after a restart.
        setDirty();
    }

    public void resetToConfig() {
        // Clearing the flag comes first so the getters fall back to the config, and the refresh
        // keeps the fields equal to the config at reset time.
        this.adminOverrides = false;
        refreshFromConfig();
        setDirty();
    }

    public boolean hasAdminOverrides() {
        return adminOverrides;
    }

    public static int getDefaultRadius(ServerLevel level) {
        GuardStoneServerSettings settings = get(level);
        // With overrides off, config radius 16 and stored radius 8, this returns 16; with
        // overrides on, it returns 8.
        return settings.adminOverrides ? settings.defaultRadius : GuardStoneConfig.defaultRadius();
    }

    public static int getDefaultHeight(ServerLevel level) {
        GuardStoneServerSettings settings = get(level);
        return settings.adminOverrides ? settings.defaultHeight : GuardStoneConfig.defaultHeight();
    }

    public static int getDefaultDepth(ServerLevel level) {
        GuardStoneServerSettings settings = get(level);
        return settings.adminOverrides ? settings.defaultDepth : GuardStoneConfig.defaultDepth();
    }

    public static int getMaxStonesPerPlayer(ServerLevel level) {
        GuardStoneServerSettings settings = get(level);
        return settings.adminOverrides ? settings.maxStonesPerPlayer : GuardStoneConfig.maxStonesPerPlayer();
    }

    public static boolean isGuardstoneCraftingEnabled(ServerLevel level) {
        GuardStoneServerSettings settings = get(level);
        return settings.adminOverrides ? settings.craftingEnabled : GuardStoneConfig.isGuardstoneCraftingEnabled();
    }

    public static boolean isDestroyGuardstoneOnBreak(ServerLevel level) {
        GuardStoneServerSettings settings = get(level);
        return settings.adminOverrides ? settings.destroyOnBreak : GuardStoneConfig.destroyGuardstoneOnBreak();
    }

    public static boolean isJourneymapOverlaysEnabled(ServerLevel level) {
        GuardStoneServerSettings settings = get(level);
        // Without overrides this returns true, matching the value `refreshFromConfig` assigns.
        return settings.adminOverrides ? settings.journeymapOverlaysEnabled : true;
    }
}
