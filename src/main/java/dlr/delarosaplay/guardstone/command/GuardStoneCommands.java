/*
 * Registers a Brigadier command tree rooted at "guardstone" when NeoForge fires
 * RegisterCommandsEvent. Player-facing subcommands read the zone data of the caller's level, and
 * trust and untrust change one zone's trusted set. Operator-only subcommands read or write
 * per-level GuardStoneServerSettings and push results to clients through GuardStoneNetwork. Most
 * handlers follow the same order: resolve the calling player, check that GuardStone is allowed in
 * that world, find the zone at the player's block position, then check ownership. Handlers return
 * 1 when handled and 0 on failure, except give, which returns the number of stones given.
 */
package dlr.delarosaplay.guardstone.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dlr.delarosaplay.guardstone.GuardStoneBlocks;
import dlr.delarosaplay.guardstone.config.GuardStoneConfig;
import dlr.delarosaplay.guardstone.data.GuardStoneServerSettings;
import dlr.delarosaplay.guardstone.data.GuardStoneZoneData;
import dlr.delarosaplay.guardstone.model.GuardStoneZone;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Comandos de GuardStone:
 * /guardstone info, about, list, admin, give, trust/untrust
 */
@EventBusSubscriber(modid = "guardstone")
public class GuardStoneCommands {

    /**
     * Called once per command registration pass; the annotation plus the class-level
     * EventBusSubscriber is what hooks this up, so no manual listener registration is needed.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Every subcommand below hangs off a single literal registered on this dispatcher, so they
        // all share the "/guardstone" prefix and its permission-free root.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The chained then calls build the tree before registration; requires filters placed on a
        // branch node hide that branch and everything beneath it from sources that fail the check.
        dispatcher.register(
                Commands.literal("guardstone")

                        // /guardstone info
                        .then(Commands.literal("info")
                                .executes(ctx -> {
                                    // Lambdas passed to executes may throw CommandSyntaxException,
                                    // which Brigadier reports to the sender; here it is caught
                                    // instead so a friendlier message can be shown.
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player;
                                    try {
                                        // Throws when the source is not a player, such as the
                                        // server console or a command block, which is why this
                                        // handler stops with result 0 in that case.
                                        player = source.getPlayerOrException();
                                    } catch (CommandSyntaxException e) {
                                        source.sendFailure(Component.translatable("message.guardstone.command_ingame_only"));
                                        return 0;
                                    }

                                    // The level is taken from the player, not from the source, so
                                    // the world check and zone lookup use the dimension the player
                                    // is standing in.
                                    ServerLevel level = player.serverLevel();

                                    // Si el mundo no está permitido, GuardStone no está activo
                                    if (!GuardStoneConfig.isWorldAllowed(level)) {
                                        // An inactive world is reported as a normal message with
                                        // result 1, so it counts as a handled command rather than
                                        // a failure.
                                        source.sendSuccess(
                                                () -> Component.translatable("message.guardstone.not_active_world"),
                                                false
                                        );
                                        return 1;
                                    }

                                    // Zone data is fetched per level, so zones in one dimension
                                    // are never found from another.
                                    GuardStoneZoneData data = GuardStoneZoneData.get(level);
                                    // Looks up by the player's block position; a null result means
                                    // no zone covers that block, handled just below.
                                    GuardStoneZone zone = data.getZoneContaining(player.blockPosition());

                                    if (zone == null) {
                                        source.sendSuccess(
                                                () -> Component.translatable("message.guardstone.no_zone_here"),
                                                false
                                        );
                                        return 1;
                                    }

                                    // Captured into a local so the message supplier lambda below
                                    // reads fixed coordinates.
                                    BlockPos c = zone.getCenter();
                                    // Ownership is decided by comparing UUIDs, so it survives name
                                    // changes but only matches the exact owning account.
                                    boolean owner = zone.getOwner().equals(player.getUUID());

                                    // Centro, radio, altura y profundidad de la zona
                                    source.sendSuccess(
                                            () -> Component.translatable(
                                                    "message.guardstone.zones_entry",
                                                    c.getX(), c.getY(), c.getZ(),
                                                    zone.getRadius(),
                                                    zone.getHeight(),
                                                    zone.getDepth()
                                            ),
                                            false
                                    );

                                    // Only the owner gets the extra line, reusing the
                                    // already_owner text to say they own the zone shown above.
                                    if (owner) {
                                        source.sendSuccess(
                                                () -> Component.translatable("message.guardstone.already_owner"),
                                                false
                                        );
                                    }

                                    return 1;
                                })
                        )

                        // /guardstone about
                        .then(Commands.literal("about")
                                .executes(ctx -> {
                                    // Needs no player or level, so this subcommand works from any
                                    // source, including the console.
                                    CommandSourceStack source = ctx.getSource();
                                    source.sendSuccess(
                                            () -> Component.translatable("message.guardstone.about"),
                                            false
                                    );
                                    return 1;
                                })
                        )

                        // /guardstone list
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    // Same player resolution as info; non-player sources get a
                                    // failure with result 0.
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player;
                                    try {
                                        player = source.getPlayerOrException();
                                    } catch (CommandSyntaxException e) {
                                        source.sendFailure(Component.literal("Este comando solo puede usarse en juego."));
                                        return 0;
                                    }

                                    ServerLevel level = player.serverLevel();

                                    // Zones are only listed in worlds where GuardStone is allowed;
                                    // otherwise the command ends as handled with result 1.
                                    if (!GuardStoneConfig.isWorldAllowed(level)) {
                                        source.sendSuccess(
                                                () -> Component.literal("GuardStone no está activo en este mundo."),
                                                false
                                        );
                                        return 1;
                                    }

                                    GuardStoneZoneData data = GuardStoneZoneData.get(level);
                                    // Only zones whose owner is the caller are returned; zones
                                    // where the caller is merely trusted are not listed.
                                    List<GuardStoneZone> zones = data.getZonesOwnedBy(player.getUUID());

                                    // An empty list is answered with a single message and no
                                    // header, so the header never reads zero.
                                    if (zones.isEmpty()) {
                                        source.sendSuccess(
                                                () -> Component.translatable("message.guardstone.no_zones_owned"),
                                                false
                                        );
                                        return 1;
                                    }

                                    // Header first with the count, e.g. three owned zones give a
                                    // header with 3 followed by three entry lines.
                                    source.sendSuccess(
                                            () -> Component.translatable(
                                                    "message.guardstone.zones_header",
                                                    zones.size()
                                            ),
                                            false
                                    );

                                    // Sends one chat line per zone using the same entry key as
                                    // info, so both commands format a zone identically.
                                    for (GuardStoneZone zone : zones) {
                                        // A fresh local per iteration keeps each lambda bound to
                                        // its own zone's center.
                                        BlockPos c = zone.getCenter();
                                        source.sendSuccess(
                                                () -> Component.translatable(
                                                        "message.guardstone.zones_entry",
                                                        c.getX(), c.getY(), c.getZ(),
                                                        zone.getRadius(),
                                                        zone.getHeight(),
                                                        zone.getDepth()
                                                ),
                                                false
                                        );
                                    }

                                    return 1;
                                })
                        )

                        // /guardstone admin
                        .then(Commands.literal("admin")
                                // Requiere nivel de permiso 2 para toda la subrama
                                .requires(source -> source.hasPermission(2))
                                // /guardstone admin
                                .executes(ctx -> {
                                    // The bare admin command opens a client screen, so it needs a
                                    // real player to send the packet to.
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player;
                                    try {
                                        player = source.getPlayerOrException();
                                    } catch (CommandSyntaxException e) {
                                        source.sendFailure(Component.literal("Este comando solo puede usarse en juego."));
                                        return 0;
                                    }

                                    ServerLevel level = player.serverLevel();

                                    // Admins in a disallowed world get a message instead of the
                                    // screen, so settings cannot be edited from there.
                                    if (!GuardStoneConfig.isWorldAllowed(level)) {
                                        source.sendSuccess(
                                                () -> Component.literal("GuardStone no está activo en este mundo."),
                                                false
                                        );
                                        return 1;
                                    }

                                    // Valores actuales desde GuardStoneServerSettings (ya incluyen overlays)
                                    int defaultRadius      = GuardStoneServerSettings.getDefaultRadius(level);
                                    int defaultHeight      = GuardStoneServerSettings.getDefaultHeight(level);
                                    int defaultDepth       = GuardStoneServerSettings.getDefaultDepth(level);
                                    int maxStones          = GuardStoneServerSettings.getMaxStonesPerPlayer(level);
                                    boolean craftingEnabled = GuardStoneServerSettings.isGuardstoneCraftingEnabled(level);
                                    boolean destroyOnBreak = GuardStoneServerSettings.isDestroyGuardstoneOnBreak(level);
                                    boolean journeymapOverlaysEnabled = GuardStoneServerSettings.isJourneymapOverlaysEnabled(level);

                                    // Abrir la pantalla de ajustes de administrador
                                    GuardStoneNetwork.openAdminSettingsScreen(
                                            player,
                                            defaultRadius,
                                            defaultHeight,
                                            defaultDepth,
                                            maxStones,
                                            craftingEnabled,
                                            destroyOnBreak,
                                            journeymapOverlaysEnabled
                                    );

                                    return 1;
                                })
                                // /guardstone admin reset
                                .then(Commands.literal("reset")
                                        .executes(ctx -> {
                                            // Reset skips player resolution and uses the source's
                                            // own level, so it also runs from non-player sources
                                            // that pass the permission check.
                                            CommandSourceStack source = ctx.getSource();
                                            ServerLevel level;
                                            try {
                                                level = source.getLevel();
                                            } catch (Exception e) {
                                                source.sendFailure(Component.literal("Este comando solo puede usarse en juego."));
                                                return 0;
                                            }

                                            // Settings are stored per level, so a reset only
                                            // affects the world the source is in.
                                            GuardStoneServerSettings settings = GuardStoneServerSettings.get(level);
                                            // Restablece los ajustes a los valores del config
                                            settings.resetToConfig();

                                            // The true flag also broadcasts the message to other
                                            // operators and the server log, since this change
                                            // affects everyone on the level.
                                            source.sendSuccess(
                                                    () -> Component.literal("GuardStone settings reseteados a los valores del config."),
                                                    true
                                            );
                                            return 1;
                                        })
                                )
                        )
                        // /guardstone journeymap on|off
                        .then(Commands.literal("journeymap")
                                .requires(s -> s.hasPermission(2))
                                .then(Commands.literal("on")
                                        .executes(ctx -> setJourneymapEnabled(ctx.getSource(), true)))
                                .then(Commands.literal("off")
                                        .executes(ctx -> setJourneymapEnabled(ctx.getSource(), false)))
                        )

                        // /guardstone trust <jugador>
                        .then(Commands.literal("trust")
                                .then(Commands.argument("jugador", EntityArgument.player())
                                        .executes(ctx -> {
                                            CommandSourceStack source = ctx.getSource();
                                            ServerPlayer player;
                                            try {
                                                player = source.getPlayerOrException();
                                            } catch (CommandSyntaxException e) {
                                                source.sendFailure(Component.literal("Este comando solo puede usarse en juego."));
                                                return 0;
                                            }

                                            // Resolves the selector; if it matches no online
                                            // player Brigadier raises a syntax error, so the
                                            // target must be online to be trusted.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "jugador");
                                            // The zone is looked up where the caller stands, not
                                            // where the target is, so the caller must be inside
                                            // the zone to change it.
                                            ServerLevel level = player.serverLevel();

                                            if (!GuardStoneConfig.isWorldAllowed(level)) {
                                                source.sendSuccess(
                                                        () -> Component.literal("GuardStone no está activo en este mundo."),
                                                        false
                                                );
                                                return 1;
                                            }

                                            GuardStoneZoneData data = GuardStoneZoneData.get(level);
                                            // A null result means the caller is not inside any
                                            // zone, which ends the command as handled with result
                                            // 1.
                                            GuardStoneZone zone = data.getZoneContaining(player.blockPosition());

                                            if (zone == null) {
                                                source.sendSuccess(
                                                        () -> Component.translatable("message.guardstone.no_zone_here"),
                                                        false
                                                );
                                                return 1;
                                            }

                                            // Passes for the zone owner or any player with
                                            // permission level 2, so operators can manage trust in
                                            // zones they do not own.
                                            if (!zone.getOwner().equals(player.getUUID()) && !player.hasPermissions(2)) {
                                                source.sendFailure(Component.translatable("message.guardstone.trust_only_owner"));
                                                return 0;
                                            }

                                            // Compares the target with the caller, not with the
                                            // owner: the owner trusting themselves is refused,
                                            // while an operator naming the actual owner of someone
                                            // else's zone passes this check.
                                            if (target.getUUID().equals(player.getUUID())) {
                                                source.sendSuccess(
                                                        () -> Component.translatable("message.guardstone.already_owner"),
                                                        false
                                                );
                                                return 1;
                                            }

                                            // The zone object is changed in place through the
                                            // data's reference, and the following markDirty flags
                                            // that data as changed.
                                            zone.addTrusted(target.getUUID());
                                            // Must come after the mutation; otherwise the new
                                            // trust entry may live only in memory.
                                            data.markDirty();

                                            // Confirmation shows the target's name and goes only
                                            // to the caller, since the flag is false.
                                            source.sendSuccess(
                                                    () -> Component.translatable(
                                                            "message.guardstone.invited_player",
                                                            target.getName()
                                                    ),
                                                    false
                                            );

                                            return 1;
                                        })
                                )
                        )

                        // /guardstone untrust <jugador>
                        .then(Commands.literal("untrust")
                                .then(Commands.argument("jugador", EntityArgument.player())
                                        .executes(ctx -> {
                                            CommandSourceStack source = ctx.getSource();
                                            ServerPlayer player;
                                            try {
                                                player = source.getPlayerOrException();
                                            } catch (CommandSyntaxException e) {
                                                source.sendFailure(Component.literal("Este comando solo puede usarse en juego."));
                                                return 0;
                                            }

                                            // As with trust, the target must match an online
                                            // player for the selector to resolve.
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "jugador");
                                            ServerLevel level = player.serverLevel();

                                            if (!GuardStoneConfig.isWorldAllowed(level)) {
                                                source.sendSuccess(
                                                        () -> Component.literal("GuardStone no está activo en este mundo."),
                                                        false
                                                );
                                                return 1;
                                            }

                                            GuardStoneZoneData data = GuardStoneZoneData.get(level);
                                            // Uses the caller's position, so untrust only affects
                                            // the zone the caller currently stands in.
                                            GuardStoneZone zone = data.getZoneContaining(player.blockPosition());

                                            if (zone == null) {
                                                source.sendSuccess(
                                                        () -> Component.translatable("message.guardstone.no_zone_here"),
                                                        false
                                                );
                                                return 1;
                                            }

                                            // Same owner-or-operator rule as trust, with its own
                                            // failure text.
                                            if (!zone.getOwner().equals(player.getUUID()) && !player.hasPermissions(2)) {
                                                source.sendFailure(Component.translatable("message.guardstone.untrust_only_owner"));
                                                return 0;
                                            }

                                            // Removing someone not on the list is answered as
                                            // handled with result 1, without changing the zone or
                                            // marking data dirty.
                                            if (!zone.isTrusted(target.getUUID())) {
                                                source.sendSuccess(
                                                        () -> Component.translatable("message.guardstone.player_not_trusted"),
                                                        false
                                                );
                                                return 1;
                                            }

                                            // Mutation followed by markDirty, in the same order
                                            // and for the same reason as in trust.
                                            zone.removeTrusted(target.getUUID());
                                            data.markDirty();

                                            source.sendSuccess(
                                                    () -> Component.translatable(
                                                            "message.guardstone.kicked_player",
                                                            target.getName()
                                                    ),
                                                    false
                                            );

                                            return 1;
                                        })
                                )
                        )

                        // /guardstone give <jugador> [cantidad]
                        // Solo operadores (permiso 2)
                        .then(Commands.literal("give")
                                .requires(source -> source.hasPermission(2))
                                // /guardstone give <jugador>
                                .then(Commands.argument("jugador", EntityArgument.player())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "jugador");
                                            // Without a count argument the default is a single
                                            // stone.
                                            return giveStones(ctx.getSource(), target, 1);
                                        })
                                        // /guardstone give <jugador> <cantidad>
                                        .then(Commands.argument("cantidad", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "jugador");
                                                    // Any count from 1 upward is accepted here; no
                                                    // maximum is set on this argument.
                                                    int amount = IntegerArgumentType.getInteger(ctx, "cantidad");
                                                    return giveStones(ctx.getSource(), target, amount);
                                                })
                                        )
                                )
                        )
        );
    }

    /**
     * Builds one stack of GuardStone block items of the requested size, tries the target's
     * inventory, then drops whatever did not fit.
     */
    private static int giveStones(CommandSourceStack source, ServerPlayer target, int amount) {
        // The item comes from a registry holder, so get() requires registration to have completed,
        // which it has by the time commands run.
        ItemStack stack = new ItemStack(GuardStoneBlocks.GUARDSTONE_BLOCK_ITEM.get(), amount);

        // addItem returns false when the stack did not fully fit, and the inventory shrinks the
        // stack by whatever it did take.
        boolean added = target.addItem(stack);
        if (!added) {
            // Si no cabe en inventario, se tira a los pies
            target.drop(stack, false);
        }

        // The true flag broadcasts the give to operators and the log, naming the amount and the
        // recipient.
        source.sendSuccess(
                () -> Component.translatable(
                        "message.guardstone.give_stones",
                        amount,
                        target.getName()
                ),
                true
        );

        // Returning the amount makes the command result equal the count, e.g. give with 5 yields
        // result 5 for command blocks and execute store.
        return amount;
    }
    /**
     * Changes only the JourneyMap overlay flag by rewriting the level's settings with its other
     * six current values unchanged, then tells every client.
     */
    private static int setJourneymapEnabled(CommandSourceStack source, boolean enabled) {
        ServerLevel level;
        try {
            // Uses the source's level, so the toggle applies to the world the sender is in and
            // does not require a player.
            level = source.getLevel();
        } catch (Exception e) {
            source.sendFailure(Component.translatable("message.guardstone.command_ingame_only"));
            return 0;
        }

        // Leemos los valores actuales de settings para no romper radio/height/depth/etc.
        GuardStoneServerSettings settings = GuardStoneServerSettings.get(level);

        // Each value is read through the same getters the admin screen uses, so apply receives the
        // effective values rather than raw defaults.
        int defaultRadius        = GuardStoneServerSettings.getDefaultRadius(level);
        int defaultHeight        = GuardStoneServerSettings.getDefaultHeight(level);
        int defaultDepth         = GuardStoneServerSettings.getDefaultDepth(level);
        int maxStones            = GuardStoneServerSettings.getMaxStonesPerPlayer(level);
        boolean craftingEnabled  = GuardStoneServerSettings.isGuardstoneCraftingEnabled(level);
        boolean destroyOnBreak   = GuardStoneServerSettings.isDestroyGuardstoneOnBreak(level);

        // Aquí solo cambiamos el flag de overlays
        settings.apply(
                defaultRadius,
                defaultHeight,
                defaultDepth,
                maxStones,
                craftingEnabled,
                destroyOnBreak,
                enabled
        );

        // The true flag broadcasts the change to operators and the log, showing ON or OFF.
        source.sendSuccess(
                () -> Component.literal("JourneyMap overlays: " + (enabled ? "ON" : "OFF")),
                true
        );

        // Importante: reenviar el estado a todos los players conectados
        GuardStoneNetwork.sendJourneymapOverlaysEnabledToAll(level, enabled);

        // Returns 1 for both on and off, since each is a successful change.
        return 1;
    }
}
