// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the server console), and where.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import standin.Console;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** The player's source, or the server console's where player is null. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return player != null ? player.serverLevel() : server.overworld(); }

    public boolean hasPermission(int level) { return player == null || player.hasPermissions(level); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public String getTextName() { return player != null ? player.getGameProfile().getName() : "server"; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Console.print("[" + getTextName() + "] " + message.get().getString());
        if (!broadcastToAdmins) return;
        // Other ops see it in grey brackets, as the game tells them
        for (ServerPlayer op : server.getPlayerList().getPlayers()) {
            if (op != player && op.hasPermissions(2)) {
                Console.print("[" + op.getGameProfile().getName() + "] [" + getTextName() + ": " + message.get().getString() + "]");
            }
        }
    }

    public void sendFailure(Component message) {
        Console.print("[" + getTextName() + "] " + message.getString());
    }
}
