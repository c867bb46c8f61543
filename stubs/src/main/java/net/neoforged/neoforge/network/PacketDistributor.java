// Stand-in for NeoForge's PacketDistributor: payloads cross as bytes through their codec to the registered handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import standin.Console;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** From the local client to the integrated server, whose sender is the local player. */
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, true, Minecraft.getInstance().player);
    }

    /** To the local client's handler, or to a remote player, who is shown its type. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == Minecraft.getInstance().player) {
            deliver(payload, false, player);
        } else {
            // For a player other than the local one, the payload only round-trips its codec; no
            // handler runs, unlike the game, which sends it to that client.
            transfer(payload, PayloadRegistrar.get(payload.type(), false));
            Console.print("[" + player.getGameProfile().getName() + "] packet " + payload.type().id());
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
            sendToPlayer(player, payload);
        }
    }

    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player player) {
        PayloadRegistrar.Registration<T> registration = PayloadRegistrar.get(payload.type(), toServer);
        T received = transfer(payload, registration);
        registration.handler().handle(received, new IPayloadContext() {
            // Runs work at once; NeoForge queues it for the main thread.
            @Override
            public void enqueueWork(Runnable work) { work.run(); }

            @Override
            public Player player() { return player; }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T transfer(CustomPacketPayload payload, PayloadRegistrar.Registration<T> registration) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.type().id());
        return received;
    }
}
