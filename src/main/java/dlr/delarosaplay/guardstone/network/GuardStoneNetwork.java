/*
 * Defines the mod's custom network payloads for managing protected zones and carries them between
 * client and server. register() binds each payload type to its stream codec. There are three
 * client-to-server requests (guest trust changes, zone protection flags and admin settings), which
 * the server checks for world, zone and permission before changing saved data. There are six
 * server-to-client messages, which open screens, resize a zone visual, or sync zone lists and an
 * overlay toggle. Static send helpers build the records and pass them to PacketDistributor. The
 * overlay setting gates all zone list traffic: while it is off, full syncs carry empty lists and
 * deltas are dropped, and switching it through the admin handler triggers a fresh sync for every
 * connected player.
 */
package dlr.delarosaplay.guardstone.network;

import com.mojang.authlib.GameProfile;

import dlr.delarosaplay.guardstone.config.GuardStoneConfig;
import dlr.delarosaplay.guardstone.data.GuardStoneServerSettings;
import dlr.delarosaplay.guardstone.data.GuardStoneZoneData;
import dlr.delarosaplay.guardstone.model.GuardStoneZone;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardStoneNetwork {

    /**
     * Used only by the overlay sync methods, so each full sync and each toggle broadcast writes
     * one info line.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("GuardStone");

    /**
     * Registers every payload under the guardstone namespace. The codec bound here is the one both
     * ends use, so a new payload type added to this file must also be registered here before it
     * can be sent or received.
     */
    public static void register() {
        PayloadRegistrar registrar = new PayloadRegistrar("guardstone");

        // ===== C2S =====
        registrar.playToServer(
                UpdateTrustedPlayerPayload.TYPE,
                UpdateTrustedPlayerPayload.STREAM_CODEC,
                (payload, context) -> UpdateTrustedPlayerPayload.handle(payload, context)
        );

        // Each handler lambda forwards to the record's static handle method, which defers its own
        // work to the server thread.
        registrar.playToServer(
                UpdateZoneFlagsPayload.TYPE,
                UpdateZoneFlagsPayload.STREAM_CODEC,
                (payload, context) -> UpdateZoneFlagsPayload.handle(payload, context)
        );

        registrar.playToServer(
                UpdateAdminSettingsPayload.TYPE,
                UpdateAdminSettingsPayload.STREAM_CODEC,
                (payload, context) -> UpdateAdminSettingsPayload.handle(payload, context)
        );

        // ===== S2C =====
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Only a client distribution binds the real handlers, so
            // GuardStoneClientPayloadHandler is referenced only on that side.
            registerClientPayloadsWithClientHandler(registrar);
        } else {
            // A dedicated server still registers the server-to-client types, because it needs
            // their ids and codecs to encode what it sends.
            registerClientPayloadsWithNoopHandler(registrar);
        }
    }

    /**
     * Binds each of the six server-to-client payloads to a method reference on
     * GuardStoneClientPayloadHandler. The list matches the no-op variant type for type and codec
     * for codec, so both distributions register the same set and agree on the wire format.
     */
    private static void registerClientPayloadsWithClientHandler(PayloadRegistrar registrar) {
        registrar.playToClient(
                OpenZoneGuestsScreenPayload.TYPE,
                OpenZoneGuestsScreenPayload.STREAM_CODEC,
                GuardStoneClientPayloadHandler::handleOpenZoneGuestsScreen
        );
        registrar.playToClient(
                UpdateZoneVisualPayload.TYPE,
                UpdateZoneVisualPayload.STREAM_CODEC,
                GuardStoneClientPayloadHandler::handleUpdateZoneVisual
        );
        registrar.playToClient(
                OpenAdminSettingsScreenPayload.TYPE,
                OpenAdminSettingsScreenPayload.STREAM_CODEC,
                GuardStoneClientPayloadHandler::handleOpenAdminSettingsScreen
        );
        registrar.playToClient(
                SyncZonesPayload.TYPE,
                SyncZonesPayload.STREAM_CODEC,
                GuardStoneClientPayloadHandler::handleSyncZones
        );
        registrar.playToClient(
                ZoneDeltaPayload.TYPE,
                ZoneDeltaPayload.STREAM_CODEC,
                GuardStoneClientPayloadHandler::handleZoneDelta
        );
        registrar.playToClient(
                SetJourneymapOverlaysEnabledPayload.TYPE,
                SetJourneymapOverlaysEnabledPayload.STREAM_CODEC,
                GuardStoneClientPayloadHandler::handleSetJourneymapOverlaysEnabled
        );
    }

    /**
     * Registers the same six server-to-client types with empty handlers. A dedicated server only
     * encodes these payloads and never has to act on one arriving, and this path never names the
     * client handler class.
     */
    private static void registerClientPayloadsWithNoopHandler(PayloadRegistrar registrar) {
        registrar.playToClient(
                OpenZoneGuestsScreenPayload.TYPE,
                OpenZoneGuestsScreenPayload.STREAM_CODEC,
                (payload, context) -> {
                }
        );
        registrar.playToClient(
                UpdateZoneVisualPayload.TYPE,
                UpdateZoneVisualPayload.STREAM_CODEC,
                (payload, context) -> {
                }
        );
        registrar.playToClient(
                OpenAdminSettingsScreenPayload.TYPE,
                OpenAdminSettingsScreenPayload.STREAM_CODEC,
                (payload, context) -> {
                }
        );
        registrar.playToClient(
                SyncZonesPayload.TYPE,
                SyncZonesPayload.STREAM_CODEC,
                (payload, context) -> {
                }
        );
        registrar.playToClient(
                ZoneDeltaPayload.TYPE,
                ZoneDeltaPayload.STREAM_CODEC,
                (payload, context) -> {
                }
        );
        registrar.playToClient(
                SetJourneymapOverlaysEnabledPayload.TYPE,
                SetJourneymapOverlaysEnabledPayload.STREAM_CODEC,
                (payload, context) -> {
                }
        );
    }

    /**
     * Written with writeEnum, which sends the constant's ordinal. Reordering or inserting
     * constants changes the value on the wire, so client and server must share the same order.
     */
    public enum Action {
        INVITE,
        UNTRUST
    }

    // =============================
    // Server -> Client: OpenZoneGuestsScreen
    // =============================
    public record OpenZoneGuestsScreenPayload(
            BlockPos center,
            String ownerName,
            int radius,
            int height,
            int depth,
            List<String> guests,
            boolean protectPlace,
            boolean protectBreak,
            boolean protectExplosions,
            boolean protectPistons,
            boolean protectContainers,
            boolean protectItemFrames,
            boolean protectCrops
    ) implements CustomPacketPayload {

        /**
         * The id open_zone_guests identifies this payload during registration and dispatch; every
         * TYPE in this file uses a distinct path under the same namespace.
         */
        public static final Type<OpenZoneGuestsScreenPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "open_zone_guests"));

        /**
         * Encode and decode walk the fields in one fixed order: center, owner name, the three
         * sizes, guest count and names, then the seven flags. Any change on one side must be
         * mirrored on the other, or later fields are read from the wrong bytes.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenZoneGuestsScreenPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, OpenZoneGuestsScreenPayload msg) {
                        buf.writeBlockPos(msg.center);
                        // A null owner name is written as an empty string, so the receiver gets ""
                        // and never null.
                        buf.writeUtf(msg.ownerName != null ? msg.ownerName : "");
                        buf.writeInt(msg.radius);
                        buf.writeInt(msg.height);
                        buf.writeInt(msg.depth);
                        // The guest count goes out as a plain int ahead of the names. An empty
                        // list writes 0 followed by no strings.
                        buf.writeInt(msg.guests.size());
                        for (String s : msg.guests) {
                            // A null guest entry is sent as an empty string, keeping the count and
                            // the number of strings equal.
                            buf.writeUtf(s != null ? s : "");
                        }
                        buf.writeBoolean(msg.protectPlace);
                        buf.writeBoolean(msg.protectBreak);
                        buf.writeBoolean(msg.protectExplosions);
                        buf.writeBoolean(msg.protectPistons);
                        buf.writeBoolean(msg.protectContainers);
                        buf.writeBoolean(msg.protectItemFrames);
                        buf.writeBoolean(msg.protectCrops);
                    }

                    @Override
                    public OpenZoneGuestsScreenPayload decode(FriendlyByteBuf buf) {
                        BlockPos center = buf.readBlockPos();
                        // readUtf with Short.MAX_VALUE rejects any string longer than 32767
                        // characters while decoding.
                        String ownerName = buf.readUtf(Short.MAX_VALUE);
                        int radius = buf.readInt();
                        int height = buf.readInt();
                        int depth = buf.readInt();
                        // The decoder trusts this count and reads exactly that many strings into a
                        // fresh list.
                        int size = buf.readInt();
                        List<String> guests = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            guests.add(buf.readUtf(Short.MAX_VALUE));
                        }
                        // Flags are read back in the written order: place, break, explosions,
                        // pistons, containers, item frames, crops. Swapping two reads would
                        // silently exchange those protections.
                        boolean protectPlace = buf.readBoolean();
                        boolean protectBreak = buf.readBoolean();
                        boolean protectExplosions = buf.readBoolean();
                        boolean protectPistons = buf.readBoolean();
                        boolean protectContainers = buf.readBoolean();
                        boolean protectItemFrames = buf.readBoolean();
                        boolean protectCrops = buf.readBoolean();
                        return new OpenZoneGuestsScreenPayload(
                                center,
                                ownerName,
                                radius,
                                height,
                                depth,
                                guests,
                                protectPlace,
                                protectBreak,
                                protectExplosions,
                                protectPistons,
                                protectContainers,
                                protectItemFrames,
                                protectCrops
                        );
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sends the guest screen data only to the given player. No permission or zone check happens
     * here, so the caller decides who may see a zone's guests and flags.
     */
    public static void openZoneGuestsScreen(
            ServerPlayer player,
            BlockPos center,
            String ownerName,
            int radius,
            int height,
            int depth,
            List<String> guests,
            boolean protectPlace,
            boolean protectBreak,
            boolean protectExplosions,
            boolean protectPistons,
            boolean protectContainers,
            boolean protectItemFrames,
            boolean protectCrops
    ) {
        PacketDistributor.sendToPlayer(player, new OpenZoneGuestsScreenPayload(
                center,
                ownerName,
                radius,
                height,
                depth,
                guests,
                protectPlace,
                protectBreak,
                protectExplosions,
                protectPistons,
                protectContainers,
                protectItemFrames,
                protectCrops
        ));
    }

    // =============================
    // Client -> Server: UpdateTrustedPlayer
    // =============================
    public record UpdateTrustedPlayerPayload(BlockPos center, Action action, String playerName) implements CustomPacketPayload {

        /**
         * The id update_trusted identifies the guest add or remove request.
         */
        public static final Type<UpdateTrustedPlayerPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "update_trusted"));

        /**
         * Layout: block position, the Action ordinal, then the player name, with null written as
         * an empty string.
         */
        public static final StreamCodec<FriendlyByteBuf, UpdateTrustedPlayerPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, UpdateTrustedPlayerPayload msg) {
                        buf.writeBlockPos(msg.center);
                        buf.writeEnum(msg.action);
                        buf.writeUtf(msg.playerName != null ? msg.playerName : "");
                    }

                    @Override
                    public UpdateTrustedPlayerPayload decode(FriendlyByteBuf buf) {
                        BlockPos center = buf.readBlockPos();
                        // An ordinal outside the Action constants makes decoding fail instead of
                        // producing a value.
                        Action action = buf.readEnum(Action.class);
                        String playerName = buf.readUtf(Short.MAX_VALUE);
                        return new UpdateTrustedPlayerPayload(center, action, playerName);
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Runs its checks in a fixed order: sender present, non-blank name, allowed world, zone
         * found, then sender is owner or op. Only then does it resolve the target player, so a
         * refused request never touches the player list or profile cache. Every refusal sends a
         * translatable message and returns without saving.
         */
        public static void handle(UpdateTrustedPlayerPayload msg, IPayloadContext ctx) {
            // enqueueWork runs the body later on the server main thread, where zone data and the
            // player list can be read and changed.
            ctx.enqueueWork(() -> {
                // The cast holds because this payload is registered playToServer, so the context
                // player is the server-side sender.
                ServerPlayer sender = (ServerPlayer) ctx.player();
                if (sender == null) return;

                // A blank name such as "   " is refused here before any lookup takes place.
                if (msg.playerName == null || msg.playerName.isBlank()) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.must_enter_player_name"));
                    return;
                }

                // The sender's current level decides which zone data is searched, so a sender
                // standing in another dimension than the zone gets zone_not_found.
                ServerLevel level = sender.serverLevel();
                if (!GuardStoneConfig.isWorldAllowed(level)) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.not_active_world"));
                    return;
                }

                GuardStoneZoneData data = GuardStoneZoneData.get(level);
                // The center comes straight from the client, so the zone is whatever getZoneAt
                // returns for that position in the sender's level.
                GuardStoneZone zone = data.getZoneAt(msg.center);
                if (zone == null) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.zone_not_found"));
                    return;
                }

                // The owner, or any player with permission level 2 or higher, may manage guests;
                // everyone else is refused here.
                boolean isOwner = zone.getOwner().equals(sender.getUUID());
                boolean isOp = sender.hasPermissions(2);
                if (!isOwner && !isOp) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.only_owner_manage_guests"));
                    return;
                }

                MinecraftServer server = sender.getServer();
                if (server == null) return;

                // The online lookup by name comes first; it is the only source for INVITE, and the
                // first source for UNTRUST.
                ServerPlayer target = server.getPlayerList().getPlayerByName(msg.playerName);
                // A guest who is offline can still be removed: the profile cache knows the name
                GameProfile targetProfile = target != null ? target.getGameProfile()
                        : msg.action == Action.UNTRUST ? server.getProfileCache().get(msg.playerName).orElse(null) : null;
                // Null covers an INVITE for a player who is not online and an UNTRUST whose name
                // is neither online nor in the profile cache. Both cases get the same
                // player_not_connected message.
                if (targetProfile == null) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.player_not_connected"));
                    return;
                }

                // From here on the target is matched by UUID, so the trusted set is keyed by
                // account and not by the name that was typed.
                UUID targetUuid = targetProfile.getId();

                if (msg.action == Action.INVITE) {
                    // Inviting the owner is refused, so this path never puts the owner in the
                    // zone's own trusted set.
                    if (targetUuid.equals(zone.getOwner())) {
                        sender.sendSystemMessage(Component.translatable("message.guardstone.already_owner"));
                        return;
                    }
                    zone.addTrusted(targetUuid);
                    // markDirty follows each change so the saved zone data is written out later; a
                    // refusal above returns before this and leaves nothing to save.
                    data.markDirty();
                    // target is never null here, because an INVITE only reaches this point when
                    // the online lookup succeeded.
                    sender.sendSystemMessage(Component.translatable("message.guardstone.invited_player", target.getName()));
                } else if (msg.action == Action.UNTRUST) {
                    // An UNTRUST only goes ahead for a UUID already in the trusted set; otherwise
                    // the request ends with no change and no save.
                    if (!zone.isTrusted(targetUuid)) {
                        sender.sendSystemMessage(Component.translatable("message.guardstone.player_not_trusted"));
                        return;
                    }
                    zone.removeTrusted(targetUuid);
                    data.markDirty();
                    // Uses the profile name rather than target, because target is null when the
                    // guest was found only in the profile cache.
                    sender.sendSystemMessage(Component.translatable("message.guardstone.kicked_player", targetProfile.getName()));
                }
            });
        }
    }

    /**
     * Client-side helper that performs no validation; the server repeats every check in handle.
     */
    public static void sendUpdateTrusted(BlockPos center, Action action, String playerName) {
        PacketDistributor.sendToServer(new UpdateTrustedPlayerPayload(center, action, playerName));
    }

    // =============================
    // Client -> Server: UpdateZoneFlags
    // =============================
    public record UpdateZoneFlagsPayload(
            BlockPos center,
            boolean protectPlace,
            boolean protectBreak,
            boolean protectExplosions,
            boolean protectPistons,
            boolean protectContainers,
            boolean protectItemFrames,
            boolean protectCrops
    ) implements CustomPacketPayload {

        /**
         * The id update_flags identifies the zone flag update request.
         */
        public static final Type<UpdateZoneFlagsPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "update_flags"));

        /**
         * Layout: the block position followed by the seven flags in the same order as
         * OpenZoneGuestsScreenPayload, so a screen can send back what it received.
         */
        public static final StreamCodec<FriendlyByteBuf, UpdateZoneFlagsPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, UpdateZoneFlagsPayload msg) {
                        buf.writeBlockPos(msg.center);
                        buf.writeBoolean(msg.protectPlace);
                        buf.writeBoolean(msg.protectBreak);
                        buf.writeBoolean(msg.protectExplosions);
                        buf.writeBoolean(msg.protectPistons);
                        buf.writeBoolean(msg.protectContainers);
                        buf.writeBoolean(msg.protectItemFrames);
                        buf.writeBoolean(msg.protectCrops);
                    }

                    @Override
                    public UpdateZoneFlagsPayload decode(FriendlyByteBuf buf) {
                        BlockPos center = buf.readBlockPos();
                        boolean protectPlace = buf.readBoolean();
                        boolean protectBreak = buf.readBoolean();
                        boolean protectExplosions = buf.readBoolean();
                        boolean protectPistons = buf.readBoolean();
                        boolean protectContainers = buf.readBoolean();
                        boolean protectItemFrames = buf.readBoolean();
                        boolean protectCrops = buf.readBoolean();
                        return new UpdateZoneFlagsPayload(
                                center,
                                protectPlace,
                                protectBreak,
                                protectExplosions,
                                protectPistons,
                                protectContainers,
                                protectItemFrames,
                                protectCrops
                        );
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Applies the same world, zone and owner-or-op checks as the trust handler, then
         * overwrites all seven flags from the message. Unlike the trust handler, it sends no
         * confirmation on success.
         */
        public static void handle(UpdateZoneFlagsPayload msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                ServerPlayer sender = (ServerPlayer) ctx.player();
                if (sender == null) return;

                ServerLevel level = sender.serverLevel();
                if (!GuardStoneConfig.isWorldAllowed(level)) {
                    sender.sendSystemMessage(Component.literal("GuardStone no esta activo en este mundo."));
                    return;
                }

                GuardStoneZoneData data = GuardStoneZoneData.get(level);
                GuardStoneZone zone = data.getZoneAt(msg.center);
                if (zone == null) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.zone_not_found"));
                    return;
                }

                boolean isOwner = zone.getOwner().equals(sender.getUUID());
                boolean isOp = sender.hasPermissions(2);
                if (!isOwner && !isOp) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.only_owner_change_flags"));
                    return;
                }

                // Every flag is replaced, not only the changed ones. The client must send the full
                // current set: a payload with protectCrops false turns crop protection off even if
                // the user changed only a different flag.
                zone.setProtectBlockPlace(msg.protectPlace);
                zone.setProtectBlockBreak(msg.protectBreak);
                zone.setProtectExplosions(msg.protectExplosions);
                zone.setProtectPistons(msg.protectPistons);
                zone.setProtectContainers(msg.protectContainers);
                zone.setProtectItemFrames(msg.protectItemFrames);
                zone.setProtectCrops(msg.protectCrops);

                // One markDirty covers all seven setter calls.
                data.markDirty();
            });
        }
    }

    /**
     * Sends the whole flag set in one request; the server applies it only if the sender owns the
     * zone or is an op.
     */
    public static void sendUpdateZoneFlags(
            BlockPos center,
            boolean protectPlace,
            boolean protectBreak,
            boolean protectExplosions,
            boolean protectPistons,
            boolean protectContainers,
            boolean protectItemFrames,
            boolean protectCrops
    ) {
        PacketDistributor.sendToServer(new UpdateZoneFlagsPayload(
                center,
                protectPlace,
                protectBreak,
                protectExplosions,
                protectPistons,
                protectContainers,
                protectItemFrames,
                protectCrops
        ));
    }

    // =============================
    // Server -> Client: OpenAdminSettingsScreen
    // =============================
    public record OpenAdminSettingsScreenPayload(
            int defaultRadius,
            int defaultHeight,
            int defaultDepth,
            int maxStonesPerPlayer,
            boolean craftingEnabled,
            boolean destroyOnBreak,
            boolean journeymapOverlaysEnabled
    ) implements CustomPacketPayload {

        /**
         * The wire layout matches UpdateAdminSettingsPayload field for field: four ints, then
         * three booleans. Only the separate ids keep the two directions apart.
         */
        public static final Type<OpenAdminSettingsScreenPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "open_admin_settings"));

        /**
         * The ints go out as fixed four-byte values in the order radius, height, depth, max
         * stones, followed by the three booleans.
         */
        public static final StreamCodec<FriendlyByteBuf, OpenAdminSettingsScreenPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, OpenAdminSettingsScreenPayload msg) {
                        buf.writeInt(msg.defaultRadius);
                        buf.writeInt(msg.defaultHeight);
                        buf.writeInt(msg.defaultDepth);
                        buf.writeInt(msg.maxStonesPerPlayer);
                        buf.writeBoolean(msg.craftingEnabled);
                        buf.writeBoolean(msg.destroyOnBreak);
                        buf.writeBoolean(msg.journeymapOverlaysEnabled);
                    }

                    @Override
                    public OpenAdminSettingsScreenPayload decode(FriendlyByteBuf buf) {
                        int defaultRadius = buf.readInt();
                        int defaultHeight = buf.readInt();
                        int defaultDepth = buf.readInt();
                        int maxStonesPerPlayer = buf.readInt();
                        boolean craftingEnabled = buf.readBoolean();
                        boolean destroyOnBreak = buf.readBoolean();
                        boolean journeymapOverlaysEnabled = buf.readBoolean();
                        return new OpenAdminSettingsScreenPayload(
                                defaultRadius,
                                defaultHeight,
                                defaultDepth,
                                maxStonesPerPlayer,
                                craftingEnabled,
                                destroyOnBreak,
                                journeymapOverlaysEnabled
                        );
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sends the current settings to one player. No permission check happens here; the op check is
     * applied when edited settings come back in UpdateAdminSettingsPayload.
     */
    public static void openAdminSettingsScreen(
            ServerPlayer player,
            int defaultRadius,
            int defaultHeight,
            int defaultDepth,
            int maxStonesPerPlayer,
            boolean craftingEnabled,
            boolean destroyOnBreak,
            boolean journeymapOverlaysEnabled
    ) {
        PacketDistributor.sendToPlayer(player, new OpenAdminSettingsScreenPayload(
                defaultRadius,
                defaultHeight,
                defaultDepth,
                maxStonesPerPlayer,
                craftingEnabled,
                destroyOnBreak,
                journeymapOverlaysEnabled
        ));
    }

    // =============================
    // Client -> Server: UpdateAdminSettings
    // =============================
    public record UpdateAdminSettingsPayload(
            int defaultRadius,
            int defaultHeight,
            int defaultDepth,
            int maxStonesPerPlayer,
            boolean craftingEnabled,
            boolean destroyOnBreak,
            boolean journeymapOverlaysEnabled
    ) implements CustomPacketPayload {

        /**
         * The id update_admin_settings identifies the request that writes the server-wide
         * defaults.
         */
        public static final Type<UpdateAdminSettingsPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "update_admin_settings"));

        public static final StreamCodec<FriendlyByteBuf, UpdateAdminSettingsPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, UpdateAdminSettingsPayload msg) {
                        buf.writeInt(msg.defaultRadius);
                        buf.writeInt(msg.defaultHeight);
                        buf.writeInt(msg.defaultDepth);
                        buf.writeInt(msg.maxStonesPerPlayer);
                        buf.writeBoolean(msg.craftingEnabled);
                        buf.writeBoolean(msg.destroyOnBreak);
                        buf.writeBoolean(msg.journeymapOverlaysEnabled);
                    }

                    @Override
                    public UpdateAdminSettingsPayload decode(FriendlyByteBuf buf) {
                        int defaultRadius = buf.readInt();
                        int defaultHeight = buf.readInt();
                        int defaultDepth = buf.readInt();
                        int maxStonesPerPlayer = buf.readInt();
                        boolean craftingEnabled = buf.readBoolean();
                        boolean destroyOnBreak = buf.readBoolean();
                        boolean journeymapOverlaysEnabled = buf.readBoolean();
                        return new UpdateAdminSettingsPayload(
                                defaultRadius,
                                defaultHeight,
                                defaultDepth,
                                maxStonesPerPlayer,
                                craftingEnabled,
                                destroyOnBreak,
                                journeymapOverlaysEnabled
                        );
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Only senders with permission level 2 or higher may change settings. The handler clamps
         * every number to a fixed range before applying it, and broadcasts the overlay toggle only
         * when that value actually changes.
         */
        public static void handle(UpdateAdminSettingsPayload msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                ServerPlayer sender = (ServerPlayer) ctx.player();
                if (sender == null) return;

                if (!sender.hasPermissions(2)) {
                    sender.sendSystemMessage(Component.translatable("message.guardstone.admin_only"));
                    return;
                }

                ServerLevel level = sender.serverLevel();
                // The settings object is looked up through the sender's level and is the same
                // object that receives apply below.
                GuardStoneServerSettings settings = GuardStoneServerSettings.get(level);

                // Each value is clamped into range: radius 5000 becomes 1024, and radius 0 or -3
                // becomes 1. Height and depth stay within 1 to 2048.
                int radius = Math.max(1, Math.min(1024, msg.defaultRadius));
                int height = Math.max(1, Math.min(2048, msg.defaultHeight));
                int depth = Math.max(1, Math.min(2048, msg.defaultDepth));
                // The stone limit may be 0 but not negative, so -5 becomes 0 and 20000 becomes
                // 10000.
                int maxStones = Math.max(0, Math.min(10000, msg.maxStonesPerPlayer));

                // Read before apply, so it holds the value in force before this request; comparing
                // it with the requested value afterwards decides whether clients need a broadcast.
                boolean prevJm = GuardStoneServerSettings.isJourneymapOverlaysEnabled(level);
                // Booleans are applied exactly as sent; only the four numbers are clamped.
                settings.apply(radius, height, depth, maxStones, msg.craftingEnabled, msg.destroyOnBreak, msg.journeymapOverlaysEnabled);
                sender.sendSystemMessage(Component.translatable("message.guardstone.admin_updated"));

                // Notificar a todos si cambió el flag
                if (prevJm != msg.journeymapOverlaysEnabled) {
                    // Passes the sender's level, which the broadcast uses only to reach the server
                    // and its player list.
                    GuardStoneNetwork.sendJourneymapOverlaysEnabledToAll(level, msg.journeymapOverlaysEnabled);
                }
            });
        }
    }

    /**
     * Client-side helper that sends raw values; range clamping and the op check both happen on the
     * server.
     */
    public static void sendUpdateAdminSettings(
            int defaultRadius,
            int defaultHeight,
            int defaultDepth,
            int maxStonesPerPlayer,
            boolean craftingEnabled,
            boolean destroyOnBreak,
            boolean journeymapOverlaysEnabled
    ) {
        PacketDistributor.sendToServer(new UpdateAdminSettingsPayload(
                defaultRadius,
                defaultHeight,
                defaultDepth,
                maxStonesPerPlayer,
                craftingEnabled,
                destroyOnBreak,
                journeymapOverlaysEnabled
        ));
    }

    // =============================
    // Server -> ALL clientes: UpdateZoneVisual (live sync)
    // =============================
    public record UpdateZoneVisualPayload(
            BlockPos center,
            int radius,
            int height,
            int depth
    ) implements CustomPacketPayload {

        /**
         * The id update_zone_visual identifies a live resize of a zone's displayed bounds.
         */
        public static final Type<UpdateZoneVisualPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "update_zone_visual"));

        public static final StreamCodec<FriendlyByteBuf, UpdateZoneVisualPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, UpdateZoneVisualPayload msg) {
                        buf.writeBlockPos(msg.center);
                        buf.writeInt(msg.radius);
                        buf.writeInt(msg.height);
                        buf.writeInt(msg.depth);
                    }

                    @Override
                    public UpdateZoneVisualPayload decode(FriendlyByteBuf buf) {
                        BlockPos center = buf.readBlockPos();
                        int radius = buf.readInt();
                        int height = buf.readInt();
                        int depth = buf.readInt();
                        return new UpdateZoneVisualPayload(center, radius, height, depth);
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sends to every connected player regardless of dimension or distance. The payload holds only
     * the center and the three sizes.
     */
    public static void sendZoneVisualUpdate(BlockPos center, int radius, int height, int depth) {
        PacketDistributor.sendToAllPlayers(new UpdateZoneVisualPayload(center, radius, height, depth));
    }

    // =====================================================================
    // JourneyMap sync
    // =====================================================================

    public enum ZoneDeltaAction {
        /**
         * Sent by ordinal like Action, so the constant order is part of the wire format.
         */
        UPSERT,
        REMOVE
    }

    /** Versión ligera de una zona, suficiente para dibujar overlays. */
    public static class ZoneEntry {
        /**
         * All fields are final and set only in the constructor, so an entry is a fixed snapshot of
         * a zone at the moment it was built.
         */
        private final BlockPos center;
        private final UUID owner;
        private final String ownerName;
        private final int radius;
        private final int height;
        private final int depth;

        public ZoneEntry(BlockPos center, UUID owner, String ownerName, int radius, int height, int depth) {
            this.center = center;
            this.owner = owner;
            this.ownerName = ownerName;
            this.radius = radius;
            this.height = height;
            this.depth = depth;
        }

        /**
         * Copies center, owner and sizes from the zone and resolves the owner's name once. A later
         * rename or zone change does not affect an entry that has already been built.
         */
        public static ZoneEntry from(ServerLevel level, GuardStoneZone zone) {
            String ownerName = resolveOwnerName(level, zone.getOwner());
            return new ZoneEntry(zone.getCenter(), zone.getOwner(), ownerName, zone.getRadius(), zone.getHeight(), zone.getDepth());
        }

        /**
         * Tries three sources in turn: the owner's name if online, then the name in the profile
         * cache for that UUID, then the UUID's own string form.
         */
        private static String resolveOwnerName(ServerLevel level, UUID ownerId) {
            MinecraftServer server = level.getServer();
            // Without a server there is no player list or cache to ask, so the UUID string is used
            // as the name.
            if (server == null) return ownerId.toString();

            ServerPlayer online = server.getPlayerList().getPlayer(ownerId);
            if (online != null) return online.getName().getString();

            // The null check guards the cache itself; an empty Optional from the lookup falls
            // through to the UUID string.
            GameProfileCache profileCache = server.getProfileCache();
            if (profileCache != null) {
                Optional<GameProfile> profileOpt = profileCache.get(ownerId);
                if (profileOpt.isPresent()) return profileOpt.get().getName();
            }
            return ownerId.toString();
        }

        /**
         * Field order here must match decode below, and both zone payload codecs embed an entry
         * using this method.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(center);
            buf.writeUUID(owner);
            // A null owner name goes out as an empty string, so decoded entries always carry a
            // non-null name.
            buf.writeUtf(ownerName != null ? ownerName : "");
            buf.writeInt(radius);
            buf.writeInt(height);
            buf.writeInt(depth);
        }

        /**
         * Reads the fields back in the order encode wrote them and builds a new entry.
         */
        public static ZoneEntry decode(FriendlyByteBuf buf) {
            BlockPos center = buf.readBlockPos();
            UUID owner = buf.readUUID();
            String ownerName = buf.readUtf(Short.MAX_VALUE);
            int radius = buf.readInt();
            int height = buf.readInt();
            int depth = buf.readInt();
            return new ZoneEntry(center, owner, ownerName, radius, height, depth);
        }

        public BlockPos getCenter() { return center; }
        public UUID getOwner() { return owner; }
        public String getOwnerName() { return ownerName; }
        public int getRadius() { return radius; }
        public int getHeight() { return height; }
        public int getDepth() { return depth; }
    }

    /**
     * Carries the full zone list for one dimension; an empty list is also sent whenever overlays
     * are disabled.
     */
    public record SyncZonesPayload(ResourceKey<Level> dimension, List<ZoneEntry> zones) implements CustomPacketPayload {

        public static final Type<SyncZonesPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "sync_zones"));

        public static final StreamCodec<FriendlyByteBuf, SyncZonesPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, SyncZonesPayload msg) {
                        // The dimension is sent as its resource location; the decoder rebuilds a
                        // key in the dimension registry from whatever id arrives, without checking
                        // that the dimension exists.
                        buf.writeResourceLocation(msg.dimension.location());
                        // The count goes first as an int, followed by that many entries; an empty
                        // list writes 0 and nothing else.
                        buf.writeInt(msg.zones.size());
                        for (ZoneEntry z : msg.zones) z.encode(buf);
                    }

                    @Override
                    public SyncZonesPayload decode(FriendlyByteBuf buf) {
                        ResourceLocation dimId = buf.readResourceLocation();
                        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, dimId);
                        int size = buf.readInt();
                        List<ZoneEntry> zones = new ArrayList<>();
                        for (int i = 0; i < size; i++) zones.add(ZoneEntry.decode(buf));
                        return new SyncZonesPayload(dim, zones);
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries a single zone change for one dimension: UPSERT with a full entry, or REMOVE keyed by
     * the entry's center.
     */
    public record ZoneDeltaPayload(ResourceKey<Level> dimension, ZoneDeltaAction action, ZoneEntry zone)
            implements CustomPacketPayload {

        public static final Type<ZoneDeltaPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "zone_delta"));

        public static final StreamCodec<FriendlyByteBuf, ZoneDeltaPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, ZoneDeltaPayload msg) {
                        buf.writeResourceLocation(msg.dimension.location());
                        // The order is dimension, action ordinal, then the entry; decode reads
                        // them back the same way.
                        buf.writeEnum(msg.action);
                        msg.zone.encode(buf);
                    }

                    @Override
                    public ZoneDeltaPayload decode(FriendlyByteBuf buf) {
                        ResourceLocation dimId = buf.readResourceLocation();
                        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, dimId);
                        ZoneDeltaAction action = buf.readEnum(ZoneDeltaAction.class);
                        ZoneEntry zone = ZoneEntry.decode(buf);
                        return new ZoneDeltaPayload(dim, action, zone);
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries only the overlay toggle; the zone lists themselves travel in SyncZonesPayload.
     */
    public record SetJourneymapOverlaysEnabledPayload(boolean enabled) implements CustomPacketPayload {

        public static final Type<SetJourneymapOverlaysEnabledPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("guardstone", "set_journeymap_overlays"));

        public static final StreamCodec<FriendlyByteBuf, SetJourneymapOverlaysEnabledPayload> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public void encode(FriendlyByteBuf buf, SetJourneymapOverlaysEnabledPayload msg) {
                        buf.writeBoolean(msg.enabled);
                    }

                    @Override
                    public SetJourneymapOverlaysEnabledPayload decode(FriendlyByteBuf buf) {
                        return new SetJourneymapOverlaysEnabledPayload(buf.readBoolean());
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sends one player the zone list for one level. While overlays are off, a payload is still
     * sent for that dimension, but with an empty list. Otherwise every zone in the level's data is
     * converted to an entry and sent.
     */
    public static void sendZonesFullSync(ServerPlayer player, ServerLevel level) {
        // Null inputs return quietly, so callers can pass a player or level that may be missing
        // without checking first.
        if (player == null || level == null) return;

        // Si está OFF, enviar una lista vacía en lugar de las zonas
        if (!GuardStoneServerSettings.isJourneymapOverlaysEnabled(level)) {
            LOGGER.info("[GuardStone] sendZonesFullSync -> overlays disabled, sending empty sync to {} in {}",
                    player.getGameProfile().getName(), level.dimension().location());
            PacketDistributor.sendToPlayer(player, new SyncZonesPayload(level.dimension(), new ArrayList<>()));
            return;
        }

        // Each conversion resolves an owner name, which may consult the player list and the
        // profile cache once per zone.
        GuardStoneZoneData data = GuardStoneZoneData.get(level);
        List<ZoneEntry> zones = new ArrayList<>();
        for (GuardStoneZone z : data.getAllZones()) {
            zones.add(ZoneEntry.from(level, z));
        }
        // Logged after sending, with the number of zones included.
        PacketDistributor.sendToPlayer(player, new SyncZonesPayload(level.dimension(), zones));
        LOGGER.info("[GuardStone] sendZonesFullSync -> sent {} zones to {} in {}",
                zones.size(), player.getGameProfile().getName(), level.dimension().location());
    }

    /**
     * Sends one zone change to every connected player in every dimension; the payload names the
     * dimension so receivers can tell where the zone is.
     */
    public static void broadcastZoneUpsert(ServerLevel level, GuardStoneZone zone) {
        if (level == null || zone == null) return;
        // While overlays are off, no delta is sent. Changes made during that time reach clients
        // through the full sync that follows when the admin handler turns overlays back on.
        if (!GuardStoneServerSettings.isJourneymapOverlaysEnabled(level)) return;

        // The entry is built once and shared by all recipients, so the owner name is resolved only
        // a single time.
        ZoneEntry entry = ZoneEntry.from(level, zone);
        PacketDistributor.sendToAllPlayers(new ZoneDeltaPayload(level.dimension(), ZoneDeltaAction.UPSERT, entry));
    }

    /**
     * Broadcasts the removal of the zone at the given center to every player, subject to the same
     * null and overlay checks as an upsert.
     */
    public static void broadcastZoneRemove(ServerLevel level, BlockPos center) {
        if (level == null || center == null) return;
        if (!GuardStoneServerSettings.isJourneymapOverlaysEnabled(level)) return;

        // Only the center comes from the caller; the remaining fields are fixed constants, so the
        // shared ZoneEntry codec can still encode the entry.
        PacketDistributor.sendToAllPlayers(new ZoneDeltaPayload(level.dimension(), ZoneDeltaAction.REMOVE,
                new ZoneEntry(center, new UUID(0L, 0L), "", 0, 0, 0)));
    }

    /**
     * Sends the toggle to one player, without any zone list; a null player is ignored.
     */
    public static void sendJourneymapOverlaysEnabled(ServerPlayer player, boolean enabled) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new SetJourneymapOverlaysEnabledPayload(enabled));
    }

    /**
     * Sends the toggle to everyone first, then a zone list to each connected player. The level
     * argument is used only to reach the server and its player list.
     */
    public static void sendJourneymapOverlaysEnabledToAll(ServerLevel level, boolean enabled) {
        if (level == null) return;
        LOGGER.info("[GuardStone] sendJourneymapOverlaysEnabledToAll -> {}", enabled);
        // Notificar a todos (global)
        PacketDistributor.sendToAllPlayers(new SetJourneymapOverlaysEnabledPayload(enabled));
        // Re-sync inmediato a los jugadores conectados
        MinecraftServer server = level.getServer();
        if (server == null) return;
        // Each player is synced for their own current level, not for the level passed in: when an
        // admin in the overworld enables overlays, a player in the nether receives the nether's
        // zones.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (enabled) {
                // sendZonesFullSync reads the overlay setting again for the player's level and
                // sends an empty list if that read says off.
                sendZonesFullSync(p, p.serverLevel());
            } else {
                // enviar lista vacía de zonas para la dimensión del jugador
                PacketDistributor.sendToPlayer(p, new SyncZonesPayload(p.level().dimension(), new ArrayList<>()));
            }
        }
    }
}
