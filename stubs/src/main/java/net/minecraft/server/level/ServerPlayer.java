// Stand-in for Minecraft's ServerPlayer: a connected player, its op level, messages and advancements.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

import standin.Console;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, int permissionLevel) {
        super(level, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.advancements = new PlayerAdvancements(server.getWorldPath().resolve("advancements/" + profile.getId() + ".json"), this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public MinecraftServer getServer() { return server; }

    /**
     * Checks the level fixed at construction, unlike Minecraft, which reads the player's current
     * op level from the server on each call.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public void sendSystemMessage(Component message) {
        Console.print("[" + getGameProfile().getName() + "] " + message.getString());
    }

    /** A chat line, or with overlay the action bar above the hotbar. */
    public void displayClientMessage(Component message, boolean overlay) {
        Console.print("[" + getGameProfile().getName() + "] " + (overlay ? "action bar: " : "") + message.getString());
    }

    public PlayerAdvancements getAdvancements() { return advancements; }
}
