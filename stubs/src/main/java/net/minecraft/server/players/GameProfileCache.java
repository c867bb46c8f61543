// Stand-in for Minecraft's GameProfileCache: the profiles of every player who joined, kept in usercache.json.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final Path file;
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    /** Reads the name and UUID pairs saved by an earlier run, if any. */
    public GameProfileCache(Path file) throws IOException {
        this.file = file;
        if (!Files.exists(file)) return;
        for (JsonElement entry : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject pair = entry.getAsJsonObject();
            add(new GameProfile(UUID.fromString(pair.get("uuid").getAsString()), pair.get("name").getAsString()));
        }
    }

    public void add(GameProfile profile) { byId.put(profile.getId(), profile); }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }

    /**
     * Looks only at cached profiles, unlike Minecraft, which asks the profile service for a name
     * it lacks.
     */
    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(profile -> profile.getName().equalsIgnoreCase(name)).findFirst();
    }

    /**
     * Saves no expiry dates and no cap on entries, unlike Minecraft's usercache.
     */
    public void save() throws IOException {
        JsonArray pairs = new JsonArray();
        for (GameProfile profile : byId.values()) {
            JsonObject pair = new JsonObject();
            pair.addProperty("name", profile.getName());
            pair.addProperty("uuid", profile.getId().toString());
            pairs.add(pair);
        }
        Files.createDirectories(file.getParent());
        Files.writeString(file, pairs.toString(), StandardCharsets.UTF_8);
    }
}
