package dlr.delarosaplay.guardstone.listener;

import dlr.delarosaplay.guardstone.GuardStoneBlocks;
import dlr.delarosaplay.guardstone.data.GuardStoneServerSettings;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Zentrale Listener für GuardStone-Crafting/Prüfungen.
 * <p>
 * Aufgaben:
 * <ul>
 *   <li>Verhindert das Craften des GuardStone-Blocks, wenn das Crafting
 *       per Server-Einstellung deaktiviert wurde.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "guardstone")
public class CraftingHandler {

    /**
     * Verhindert das Craften des GuardStone-Blocks, wenn das Crafting
     * in {@link GuardStoneServerSettings} deaktiviert ist.
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Only a ServerPlayer passes this check, so the decision is made on the server side.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().isClientSide()) return;

            // Prüfe nur, ob GuardStone-Block gecraftet wird
            if (event.getCrafting().getItem() == GuardStoneBlocks.GUARDSTONE_BLOCK_ITEM.get()) {
                // The setting is read from the player's own level on every craft of the block
                // item. It is not cached here.
                boolean enabled = GuardStoneServerSettings.isGuardstoneCraftingEnabled(player.serverLevel());
                if (!enabled) {
                    // Crafting verhindern: gecrafteten Stack leeren
                    event.getCrafting().setCount(0);
                    // Only the crafting player is told, and only when the result stack was
                    // emptied.
                    player.sendSystemMessage(Component.translatable("message.guardstone.crafting_disabled"));
                }
            }
        }
    }
}
