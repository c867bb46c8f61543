// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the work on the receiving side's main thread (the stand-in has one thread). */
    void enqueueWork(Runnable work);

    /** The local player on the client, the sender on the server. */
    Player player();
}
