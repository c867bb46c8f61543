// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has, kept in advancements/<uuid>.json.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import standin.Console;

public class PlayerAdvancements {
    private final Path file;
    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> progress = new HashMap<>();

    /** Reads the player's progress from an earlier join, if any. */
    public PlayerAdvancements(Path file, ServerPlayer player) {
        this.file = file;
        this.player = player;
        if (!Files.exists(file)) return;
        try {
            JsonObject saved = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
                Set<String> done = progress.computeIfAbsent(ResourceLocation.parse(e.getKey()), k -> new HashSet<>());
                e.getValue().getAsJsonArray().forEach(c -> done.add(c.getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    /** Grants one criterion; false if the advancement has none such or already had it. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        Set<String> done = progress.computeIfAbsent(advancement.id(), k -> new HashSet<>());
        if (!done.add(criterion)) return false;
        if (done.containsAll(advancement.criteria())) {
            // Announced whenever the last criterion arrives, with no check of the advancement's
            // chat setting or the game rule, unlike Minecraft.
            Console.print("[server] " + player.getGameProfile().getName() + " has made the advancement [" + advancement.title() + "]");
        }
        return true;
    }

    public void save() throws IOException {
        // Saves each advancement as a bare array of criterion names, unlike Minecraft, whose file
        // holds criterion dates, a done flag and a DataVersion.
        JsonObject saved = new JsonObject();
        progress.forEach((id, done) -> {
            JsonArray criteria = new JsonArray();
            done.forEach(criteria::add);
            saved.add(id.toString(), criteria);
        });
        Files.createDirectories(file.getParent());
        Files.writeString(file, saved.toString(), StandardCharsets.UTF_8);
    }
}
