// Stand-in for Minecraft's MinecraftServer: a world folder's three levels, players, profiles and advancements.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private static final ResourceKey<Level> OVERWORLD = dimension("overworld");

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Path worldFolder;
    private final GameProfileCache profileCache;
    private final ServerAdvancementManager advancements;

    public MinecraftServer(Path worldFolder, ServerAdvancementManager advancements) throws IOException {
        this.worldFolder = worldFolder;
        this.profileCache = new GameProfileCache(worldFolder.resolve("usercache.json"));
        this.advancements = advancements;
        for (String name : new String[] {"overworld", "the_nether", "the_end"}) {
            ResourceKey<Level> key = dimension(name);
            // The overworld is kept in the world folder, the others in their own folders
            Path folder = key.equals(OVERWORLD) ? worldFolder : worldFolder.resolve("dimensions/minecraft/" + name);
            levels.put(key, new ServerLevel(this, key, folder));
        }
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ServerLevel overworld() { return levels.get(OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public Path getWorldPath() { return worldFolder; }

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    /** Writes every level's blocks and dirty saved data, and the known profiles. */
    public void saveAllData() throws IOException {
        for (ServerLevel level : levels.values()) level.save();
        profileCache.save();
    }
}
