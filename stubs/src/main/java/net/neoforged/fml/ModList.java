// Stand-in for FML's ModList: the mods found by the loader.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    /**
     * Absent from FML's ModList; a repeated id replaces the earlier.
     */
    public void add(ModContainer container) { mods.put(container.getModId(), container); }

    public ModContainer getContainer(String modId) { return mods.get(modId); }

    public Collection<ModContainer> getMods() { return mods.values(); }
}
