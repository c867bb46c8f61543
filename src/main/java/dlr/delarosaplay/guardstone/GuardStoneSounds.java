/*
 * Registers two variable-range sound events, one for placing and one for evolving a guardstone, in
 * a deferred register that the mod constructor attaches to the mod event bus.
 */
package dlr.delarosaplay.guardstone;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class GuardStoneSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, GuardStone.MOD_ID);

    /**
     * The sound's location reuses the mod namespace and the same path as its registry name, so
     * sound definitions are looked up under guardstone with that path.
     */
    public static final Supplier<SoundEvent> GUARDSTONE_PLACE =
            SOUND_EVENTS.register("block.guardstone.place", () ->
                    SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(GuardStone.MOD_ID, "block.guardstone.place")));

    public static final Supplier<SoundEvent> GUARDSTONE_EVOLVE =
            SOUND_EVENTS.register("block.guardstone.evolve", () ->
                    SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(GuardStone.MOD_ID, "block.guardstone.evolve")));
}
