/*
 * Mod entry point: the constructor registers the config, then attaches the block, item and sound
 * registers to the mod event bus and queues network setup for the common setup phase.
 */
package dlr.delarosaplay.guardstone;

import dlr.delarosaplay.guardstone.config.GuardStoneConfig;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod(GuardStone.MOD_ID)
public class GuardStone {
    public static final String MOD_ID = "guardstone";

    public GuardStone(final IEventBus modEventBus) {
        GuardStoneConfig.register();
        GuardStoneBlocks.register(modEventBus);
        GuardStoneSounds.SOUND_EVENTS.register(modEventBus);
        modEventBus.addListener(this::onCommonSetup);
    }

    private void onCommonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs network registration on the main thread after the parallel setup work,
        // not on a worker thread.
        event.enqueueWork(GuardStoneNetwork::register);
    }
}
