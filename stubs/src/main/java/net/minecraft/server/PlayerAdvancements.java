// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has, and the advancements done.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import standin.Console;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** Grants one criterion; false if the advancement has none such or already had it. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        Set<String> done = progress.computeIfAbsent(advancement.id(), k -> new HashSet<>());
        if (!done.add(criterion)) return false;
        if (done.containsAll(advancement.criteria())) {
            Console.print("[server] " + player.getGameProfile().getName() + " has made the advancement [" + advancement.title() + "]");
        }
        return true;
    }
}
