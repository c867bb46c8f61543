/*
 * Enforces guardstone protection zones on the server by reacting to NeoForge block placement,
 * block breaking, right-click, explosion, piston, attack and entity-interaction events. Every
 * handler first returns on client-side, non-ServerLevel and disallowed-world cases. It then looks
 * up the per-dimension GuardStoneZoneData and the zone covering the relevant position. It cancels
 * the event when the player passes none of that handler's owner, trust or operator (permission
 * level 2) checks and the zone's matching protection flag is set. Placing a guardstone tier
 * creates and broadcasts a zone, and breaking it removes the zone. Crouch-right-clicking a stone
 * surrounded by eight identical material blocks changes its tier, radius and center block.
 */
package dlr.delarosaplay.guardstone.listener;

import dlr.delarosaplay.guardstone.GuardStoneBlocks;
import dlr.delarosaplay.guardstone.GuardStoneSounds;
import dlr.delarosaplay.guardstone.config.GuardStoneConfig;
import dlr.delarosaplay.guardstone.data.GuardStoneServerSettings;
import dlr.delarosaplay.guardstone.data.GuardStoneZoneData;
import dlr.delarosaplay.guardstone.model.GuardStoneZone;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

@EventBusSubscriber(modid = "guardstone")
public class BlockProtectionHandler {

    // Handle block placement
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // getLevel() returns a LevelAccessor, so the cast is needed before the isClientSide and
        // ServerLevel checks.
        Level level = (Level) event.getLevel();
        if (level.isClientSide()) return;
        // Only server players are checked, so blocks placed by any other entity are never tested
        // against zones.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Check if the placed block is a Guardstone block
        BlockState placedState = event.getPlacedBlock();
        Block placedBlock = placedState.getBlock();
        // The configured guardian block joins the five registered tiers as a stone that creates a
        // zone; if the config returns one of those tiers, that comparison simply repeats.
        Block guardianBlock = GuardStoneConfig.guardianBlock();
        boolean isGuardstoneFamily = placedBlock == guardianBlock
            || placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK.get()
            || placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_IRON.get()
            || placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_GOLD.get()
            || placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_DIAMOND.get()
            || placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_NETHERITE.get();

        // Check if the placement is allowed in this world (apply to all placements)
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) {
            // In a disallowed world only stone placements are cancelled; ordinary blocks return
            // without any zone lookup, because zones are not enforced there.
            if (isGuardstoneFamily) {
                // Prevent placing the Guardstone block in disallowed worlds
                event.setCanceled(true);
                player.sendSystemMessage(Component.translatable("message.guardstone.world_not_allowed"));
            }
            return;
        }

        BlockPos pos = event.getPos();
        if (isGuardstoneFamily) {
            // Zone data is stored per dimension, so this instance only sees zones in the level
            // where the stone is being placed.
            GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);

            // Check limit per player (only if configured > 0 and player is not admin)
            int maxPerPlayer = GuardStoneServerSettings.getMaxStonesPerPlayer(serverLevel);
            // A limit of zero or less turns the per-player cap off entirely.
            if (maxPerPlayer > 0) {
                // Zones are kept per dimension; the limit counts them in all of them
                int current = 0;
                // Adds up the zones this player owns in every loaded level. For example, 2 in the
                // overworld plus 1 in the nether gives 3, so with a limit of 3 this fourth
                // placement is refused.
                for (ServerLevel each : serverLevel.getServer().getAllLevels()) current += GuardStoneZoneData.get(each).countZonesOwnedBy(player.getUUID());
                boolean isAdmin = player.hasPermissions(2);
                // The >= test lets a player own exactly maxPerPlayer stones; operators skip the
                // cap even though their count is still computed.
                if (current >= maxPerPlayer && !isAdmin) {
                    event.setCanceled(true);
                    player.sendSystemMessage(Component.translatable("message.guardstone.limit_reached"));
                    return;
                }
            }

            // Determine radius based on block type
            int radius;
            // Tier radii are 16, 24, 32, 40 and 64, the same values as the radii array in the
            // upgrade path, so a placed stone and an upgraded stone of one tier claim the same
            // size.
            if (placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK.get()) {
                radius = 16;
            } else if (placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_IRON.get()) {
                radius = 24;
            } else if (placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_GOLD.get()) {
                radius = 32;
            } else if (placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_DIAMOND.get()) {
                radius = 40;
            } else if (placedBlock == GuardStoneBlocks.GUARDSTONE_BLOCK_NETHERITE.get()) {
                radius = 64;
            } else {
                // Fallback for custom configured guardian block
                radius = GuardStoneServerSettings.getDefaultRadius(serverLevel);
            }

            // Height and depth take the same value as the radius, so a gold stone passes 32 for
            // all three extents.
            int sizeY = radius;
            int depth = radius;

            // Check for overlapping zones
            if (data.hasIntersectingZone(pos, radius, sizeY, depth)) {
                // The overlap check runs before addZone, so a refused placement leaves the zone
                // data untouched, and cancelling also keeps the block out of the world.
                event.setCanceled(true);
                player.sendSystemMessage(Component.translatable("message.guardstone.zone_overlap"));
                return;
            }

            // The zone's center is the stone's own position, which is what getZoneAt(pos) matches
            // later in the break and guardian right-click handlers.
            GuardStoneZone zone = new GuardStoneZone(pos, player.getUUID(), radius, sizeY, depth);
            data.addZone(zone);

            player.sendSystemMessage(Component.translatable("message.guardstone.stone_placed"));

            // Play placement sound
            serverLevel.playSound(null, pos, GuardStoneSounds.GUARDSTONE_PLACE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);

            // Sync with clients
            GuardStoneNetwork.broadcastZoneUpsert(serverLevel, zone);
        }
        else {
            // World gating
            if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;

            // Check if there's a protected zone here
            GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
            // For ordinary blocks, getZoneContaining is used with any covered position, while
            // getZoneAt is used only where pos is the stone itself.
            GuardStoneZone zone = data.getZoneContaining(pos);

            if (zone == null) return; // Not in a protected zone

            // Check trust / op
            if (zone.isTrusted(player.getUUID()) || player.hasPermissions(2)) return;

            // Decide rule by block category
            boolean isContainer = placedBlock instanceof BaseEntityBlock;
            // Farmland and crop blocks share the crop flag; the container test comes first, so a
            // block that fits both categories follows the container flag.
            boolean isCrop = placedBlock instanceof FarmBlock || placedBlock instanceof CropBlock;
            boolean shouldProtect;
            if (isContainer) shouldProtect = zone.isProtectContainers();
            else if (isCrop) shouldProtect = zone.isProtectCrops();
            else shouldProtect = zone.isProtectBlockPlace();
            // With the category's flag off, even an untrusted non-operator may place the block.
            if (!shouldProtect) return;

            event.setCanceled(true);
            player.sendSystemMessage(Component.translatable("message.guardstone.cannot_build"));
        }
    }

    // Handle right-click interactions on blocks (containers, plus guardstone UI)
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        // This runs for every right-click on a block in allowed worlds, before anything about the
        // clicked block is known.
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();

        // Guardstone UI interactions remain
        boolean isGuardstone = block == GuardStoneBlocks.GUARDSTONE_BLOCK.get()
                || block == GuardStoneBlocks.GUARDSTONE_BLOCK_IRON.get()
                || block == GuardStoneBlocks.GUARDSTONE_BLOCK_GOLD.get()
                || block == GuardStoneBlocks.GUARDSTONE_BLOCK_DIAMOND.get()
                || block == GuardStoneBlocks.GUARDSTONE_BLOCK_NETHERITE.get()
                || block == GuardStoneConfig.guardianBlock();

        // Leaving the event uncancelled lets onRightClickGuardian, which subscribes to the same
        // event type, open the screen or run the upgrade.
        if (isGuardstone) {
            // Let existing guardstone UI logic handle it (we don't cancel)
            return;
        }

        // Container protection: only if block has a block entity and protection flag enabled
        if (!(block instanceof BaseEntityBlock)) return;
        // Only blocks extending BaseEntityBlock reach this point, so plain doors or buttons are
        // never blocked by this handler.
        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        GuardStoneZone zone = data.getZoneContaining(pos);
        if (zone == null) return;
        // Unlike the place and break handlers, this one accepts the owner explicitly as well as
        // trusted players and operators.
        if (zone.getOwner().equals(player.getUUID()) || zone.isTrusted(player.getUUID()) || player.hasPermissions(2)) return;
        if (!zone.isProtectContainers()) return;

        event.setCanceled(true);
        player.sendSystemMessage(Component.translatable("message.guardstone.cannot_open_containers"));
    }

    // Handle block breaking
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The same LevelAccessor cast as in onBlockPlace is needed here.
        Level level = (Level) event.getLevel();
        if (level.isClientSide()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        // World gating
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;

        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        BlockPos pos = event.getPos();
        BlockState state = event.getState();

        // Handle breaking the guardstone itself
        GuardStoneZone zoneAtBlock = data.getZoneAt(pos);
        // A zone centered exactly on pos means the broken block is that zone's stone, so it is
        // handled apart from ordinary protected blocks.
        if (zoneAtBlock != null) {
            // Only the owner or an operator may remove a stone; trusted players are refused here.
            if (!zoneAtBlock.getOwner().equals(player.getUUID()) && !player.hasPermissions(2)) {
                event.setCanceled(true);
                player.sendSystemMessage(Component.translatable("message.guardstone.cannot_break_stone"));
                return;
            }

            // Remove zone
            data.removeZone(pos);
            // The zone is removed and synced before the block itself is touched, so clients drop
            // the zone even when no item is dropped.
            player.sendSystemMessage(Component.translatable("message.guardstone.zone_removed"));

            // Sync with clients
            GuardStoneNetwork.broadcastZoneRemove(serverLevel, pos);

            // Drop the block unless configured to break/destroy
            boolean destroy = GuardStoneServerSettings.isDestroyGuardstoneOnBreak(serverLevel);
            // In destroy mode the stone vanishes without an item; otherwise an item of the broken
            // tier drops.
            if (!destroy) {
                // The block type comes from the state captured in the event, so breaking an iron
                // stone drops an iron stone item even though the block is removed just below.
                Block.popResource(level, pos, new ItemStack(state.getBlock().asItem()));
            }

            // Remove the block manually and cancel the vanilla break
            serverLevel.removeBlock(pos, false);
            // Cancelling after the manual removal stops the normal break from running its own
            // drops, so the popResource call above, or nothing in destroy mode, is the only
            // result.
            event.setCanceled(true);

            return;
        }

        // Prevent breaking blocks within protected zones (if flags enabled)
        {
            // Positions outside every zone are not restricted at all.
            GuardStoneZone zone = data.getZoneContaining(pos);
            if (zone == null) return;
            if (!zone.isTrusted(player.getUUID()) && !player.hasPermissions(2)) {
                // The state is read from the level rather than the event, and is then sorted into
                // the same three categories used for placement.
                Block block = level.getBlockState(pos).getBlock();
                boolean isContainer = block instanceof BaseEntityBlock;
                boolean isCrop = block instanceof FarmBlock || block instanceof CropBlock;
                boolean shouldProtect;
                if (isContainer) shouldProtect = zone.isProtectContainers();
                else if (isCrop) shouldProtect = zone.isProtectCrops();
                else shouldProtect = zone.isProtectBlockBreak();
                // With the category's flag off, untrusted players may break the block.
                if (!shouldProtect) return;
                event.setCanceled(true);
                player.sendSystemMessage(Component.translatable("message.guardstone.cannot_break_blocks"));
                return;
            }
        }
    }

    // Keep explosions from destroying blocks inside zones with explosion protection
    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;
        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        // The affected-block list is changed in place; only blocks are filtered, and the event's
        // entity list is left as it is.
        List<BlockPos> affected = event.getAffectedBlocks();
        affected.removeIf(pos -> {
            GuardStoneZone zone = data.getZoneContaining(pos);
            // No player or trust check is made, so any explosion, whoever caused it, leaves blocks
            // inside a protected zone intact.
            return zone != null && zone.isProtectExplosions();
        });
    }

    // Prevent piston push/pull across zone boundaries
    @SubscribeEvent
    public static void onPistonPre(PistonEvent.Pre event) {
        Level level = (Level) event.getLevel();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;

        PistonStructureResolver helper = event.getStructureHelper();
        // resolve() fills the push and destroy lists; if it returns false there is nothing to
        // inspect and the event is left alone.
        if (helper == null || !helper.resolve()) return;
        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        BlockPos pistonPos = event.getPos();
        GuardStoneZone pistonZone = data.getZoneContaining(pistonPos);

        // Blocks to push
        for (BlockPos from : helper.getToPush()) {
            GuardStoneZone zFrom = data.getZoneContaining(from);
            BlockPos to = from.relative(helper.getPushDirection());
            GuardStoneZone zTo = data.getZoneContaining(to);
            // Zones are compared by reference: both null (outside every zone) or the same instance
            // means the block stays on one side. Moving from zone A into open land gives A and
            // null, which counts as a crossing.
            if (zFrom == zTo) continue; // no boundary cross
            // Boundary crossing -> block if any involved zone has pistons protection
            boolean crossProt = (zFrom != null && zFrom.isProtectPistons()) || (zTo != null && zTo.isProtectPistons());
            // A single crossing block is enough to stop the whole piston action.
            if (crossProt) {
                event.setCanceled(true);
                return;
            }
        }
        // Blocks to destroy
        for (BlockPos dst : helper.getToDestroy()) {
            GuardStoneZone z = data.getZoneContaining(dst);
            // Destroyed blocks are judged against the piston's own zone. A piston inside the same
            // protected zone may destroy blocks there, while one outside it, or in another zone,
            // may not.
            if (z != null && z.isProtectPistons() && (pistonZone == null || pistonZone != z)) {
                // Piston outside this protected zone tries to destroy blocks inside it
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Handles stones clicked by their owner or an operator: a plain right-click opens the zone
     * screen, and a crouching right-click tries to change the tier.
     */
    @SubscribeEvent
    public static void onRightClickGuardian(PlayerInteractEvent.RightClickBlock event) {
        // Only handle main hand to avoid duplicate invocations (GUIs, message spam on both hands)
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        // The main-hand test comes first, so off-hand events never reach any of the checks below.
        Level level = event.getLevel();
        if (level.isClientSide()) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        // World gating
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;

        BlockPos pos = event.getPos();
        BlockState clickedState = level.getBlockState(pos);
        Block clickedBlock = clickedState.getBlock();

        Block baseBlock = GuardStoneBlocks.GUARDSTONE_BLOCK.get();
        Block ironBlock = GuardStoneBlocks.GUARDSTONE_BLOCK_IRON.get();
        Block goldBlock = GuardStoneBlocks.GUARDSTONE_BLOCK_GOLD.get();
        Block diamondBlock = GuardStoneBlocks.GUARDSTONE_BLOCK_DIAMOND.get();
        Block netheriteBlock = GuardStoneBlocks.GUARDSTONE_BLOCK_NETHERITE.get();

        // Handle interaction with the guardstone block (any tier)
        int currentLevel;
        // currentLevel 0 to 4 follows the same tier order as the radii array; unlike placement, a
        // configured guardian block that is none of these five returns here, so it gets no screen
        // or upgrade.
        if (clickedBlock == baseBlock) currentLevel = 0;
        else if (clickedBlock == ironBlock) currentLevel = 1;
        else if (clickedBlock == goldBlock) currentLevel = 2;
        else if (clickedBlock == diamondBlock) currentLevel = 3;
        else if (clickedBlock == netheriteBlock) currentLevel = 4;
        else return;

        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        GuardStoneZone zone = data.getZoneAt(pos);

        // A stone block that has no zone centered on it is ignored.
        if (zone == null) return;

        // Only the zone owner or admins can manage the guardstone
        if (!zone.getOwner().equals(player.getUUID()) && !player.hasPermissions(2)) {
            // Non-owner clicking a Guardstone: just show a clear message (no toggles here)
            player.sendSystemMessage(Component.translatable("message.guardstone.only_owner_manage_stone"));
            // The event is not cancelled, so a non-owner's click continues with its normal
            // handling.
            return;
        }

        // Plain right-click opens the zone screen
        if (!player.isCrouching()) {
            // Build GUI data: owner name, guest names
            MinecraftServer server = player.getServer();
            // The owner's name stays empty when the owner is not on the online player list.
            String ownerName = "";
            if (server != null) {
                var ownerPlayer = server.getPlayerList().getPlayer(zone.getOwner());
                if (ownerPlayer != null) ownerName = ownerPlayer.getName().getString();
            }
            List<String> guestNames = new ArrayList<>();
            for (UUID guest : zone.getTrustedPlayers()) {
                // A guest who is offline is listed by their UUID string, because only online
                // players can be resolved to names.
                String name = guest.toString();
                if (server != null) {
                    var p = server.getPlayerList().getPlayer(guest);
                    if (p != null) name = p.getName().getString();
                }
                guestNames.add(name);
            }
            // Sends the zone's center, size, guest names and all seven protection flags, so the
            // screen can show every setting.
            GuardStoneNetwork.openZoneGuestsScreen(
                player,
                zone.getCenter(),
                ownerName,
                zone.getRadius(), zone.getHeight(), zone.getDepth(),
                guestNames,
                zone.isProtectBlockPlace(),
                zone.isProtectBlockBreak(),
                zone.isProtectExplosions(),
                zone.isProtectPistons(),
                zone.isProtectContainers(),
                zone.isProtectItemFrames(),
                zone.isProtectCrops()
            );
            // Returning here keeps a plain right-click from ever consuming blocks or changing the
            // tier.
            return; // Avoid building attempts and upgrades on plain right-click
        }

        // Handle crouch-right-click for upgrades: validate surrounding blocks
        Block copperMat = Blocks.COPPER_BLOCK;
        Block ironMat = Blocks.IRON_BLOCK;
        Block goldMat = Blocks.GOLD_BLOCK;
        Block diamondMat = Blocks.DIAMOND_BLOCK;
        Block netheriteMat = Blocks.NETHERITE_BLOCK;

        // Check 3x3 at same height (y), excluding center
        Block requiredMat = null;
        // All eight neighbours at the stone's height must be present and identical; the first one
        // sets requiredMat. For example, seven iron blocks and one gold block stop at
        // all_blocks_same.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos checkPos = pos.offset(dx, 0, dz);
                Block b = level.getBlockState(checkPos).getBlock();
                // Only Blocks.AIR counts as a gap; any other block, including other air variants,
                // goes on to the material checks.
                if (b == Blocks.AIR) {
                    player.sendSystemMessage(Component.translatable("message.guardstone.must_be_surrounded"));
                    return;
                }
                if (requiredMat == null) {
                    requiredMat = b;
                } else if (b != requiredMat) {
                    player.sendSystemMessage(Component.translatable("message.guardstone.all_blocks_same"));
                    return;
                }
            }
        }

        // Convert requiredMat to its tier
        int targetLevel;
        // Copper maps to tier 0, and any tier different from the current one is accepted. For
        // example, a diamond stone with a copper ring becomes the base tier with radius 16.
        if (requiredMat == copperMat) targetLevel = 0;
        else if (requiredMat == ironMat) targetLevel = 1;
        else if (requiredMat == goldMat) targetLevel = 2;
        else if (requiredMat == diamondMat) targetLevel = 3;
        else if (requiredMat == netheriteMat) targetLevel = 4;
        else {
            player.sendSystemMessage(Component.translatable("message.guardstone.upgrade_material_invalid"));
            return;
        }

        // Surrounding a stone with its own tier's material consumes nothing.
        if (targetLevel == currentLevel) {
            player.sendSystemMessage(Component.translatable("message.guardstone.stone_already_level"));
            return;
        }

        // Define mapping level->radius
        int[] radii = new int[] {16, 24, 32, 40, 64};
        // targetLevel is always 0 to 4 at this point, so the index is in range; gold, for example,
        // gives 32.
        int newRadius = radii[targetLevel];
        int newHeight = newRadius;
        int newDepth = newRadius;

        // Check overlap excluding this zone
        if (data.hasIntersectingZoneExcept(zone.getCenter(), newRadius, newHeight, newDepth, zone)) {
            // The overlap test above leaves out this zone, because the resized area would always
            // intersect its own old bounds. On overlap the ring and stone stay unchanged.
            player.sendSystemMessage(Component.translatable("message.guardstone.upgrade_overlap"));
            return;
        }

        // Consume the 8 surrounding blocks at the same height
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos checkPos = pos.offset(dx, 0, dz);
                // The ring is removed only after every check has passed, so a refused upgrade
                // never costs materials; removeBlock drops no items.
                level.removeBlock(checkPos, false);
            }
        }

        // Update zone size
        zone.setRadius(newRadius);
        zone.setHeight(newHeight);
        zone.setDepth(newDepth);
        // The zone object is changed in place, and markDirty flags the saved data so the new size
        // is persisted.
        data.markDirty();

        // Sync visual update
        GuardStoneNetwork.sendZoneVisualUpdate(
            zone.getCenter(), newRadius, newHeight, newDepth);
        // The upsert broadcast follows the visual update, sending clients the whole changed zone
        // for this level.
        GuardStoneNetwork.broadcastZoneUpsert(serverLevel, zone);

        // Transform center block to new level
        Block newBlock = baseBlock; String levelName = "Basica";
        // levelName is passed as the first argument of the evolution_changed message, with the new
        // radius as the second.
        switch (targetLevel) {
            case 0 -> { newBlock = baseBlock; levelName = "Basica"; }
            case 1 -> { newBlock = ironBlock; levelName = "Hierro"; }
            case 2 -> { newBlock = goldBlock; levelName = "Oro"; }
            case 3 -> { newBlock = diamondBlock; levelName = "Diamante"; }
            case 4 -> { newBlock = netheriteBlock; levelName = "Netherita"; }
        }
        // Swapping the center block keeps the stone's type in step with the zone's new tier, which
        // later clicks use as currentLevel.
        level.setBlockAndUpdate(pos, newBlock.defaultBlockState());

        // Play evolve sound
        serverLevel.playSound(null, pos, GuardStoneSounds.GUARDSTONE_EVOLVE.get(), SoundSource.BLOCKS, 1.0f, 1.0f);

        // Notify player
        player.sendSystemMessage(Component.translatable("message.guardstone.evolution_changed", levelName, newRadius));

        // Grant the advancement for the new tier
        grantEvolutionAdvancement(player, targetLevel);
    }

    /**
     * Awards the one criterion of the tier's advancement when the server and the advancement can
     * be found.
     */
    private static void grantEvolutionAdvancement(ServerPlayer player, int newLevel) {
        var server = player.getServer();
        if (server == null) return;
        var advManager = server.getAdvancements();
        // Tier 0 maps to null, so moving a stone to the base tier grants nothing.
        var id = switch (newLevel) {
            case 1 -> "guardstone:evolve_iron";
            case 2 -> "guardstone:evolve_gold";
            case 3 -> "guardstone:evolve_diamond";
            case 4 -> "guardstone:evolve_netherite";
            default -> null;
        };
        if (id == null) return;
        // The lookup gives null if no advancement with this id is loaded, and then nothing is
        // awarded.
        var holder = advManager.get(ResourceLocation.parse(id));
        if (holder != null) {
            var progress = player.getAdvancements();
            // Award single criterion
            progress.award(holder, "evolved");
        }
    }

    // Prevent damaging non-Player entities inside protected zones when item-frame protection enabled
    @SubscribeEvent
    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        // The attacker must be a server player; the level then comes from the player, not from the
        // event.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = player.level();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;
        // Do not block PvP
        Entity target = event.getTarget();
        if (target == null) return;
        // Player targets return early, so zones never block PvP.
        if (target instanceof Player) return;
        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        // The target's position picks the zone, so a player standing outside a zone is still
        // blocked from hitting a mob inside it.
        BlockPos pos = target.blockPosition();
        GuardStoneZone zone = data.getZoneContaining(pos);
        if (zone == null) return;
        if (zone.getOwner().equals(player.getUUID()) || zone.isTrusted(player.getUUID()) || player.hasPermissions(2)) return;
        // The item-frame flag guards every non-player entity here, including mobs, animals and
        // armor stands.
        if (!zone.isProtectItemFrames()) return;
        event.setCanceled(true);
        player.sendSystemMessage(Component.translatable("message.guardstone.cannot_damage_entities"));
    }

    // Prevent interacting with non-Player entities (general interactions) when item-frame protection enabled
    @SubscribeEvent
    public static void onInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;
        Entity target = event.getTarget();
        if (target == null) return;
        // Right-clicks on players are never blocked, which matches the PvP rule in the attack
        // handler.
        if (target instanceof Player) return;
        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        BlockPos pos = target.blockPosition();
        GuardStoneZone zone = data.getZoneContaining(pos);
        if (zone == null) return;
        // Owner, trusted players and operators keep full access to entities in the zone.
        if (zone.getOwner().equals(player.getUUID()) || zone.isTrusted(player.getUUID()) || player.hasPermissions(2)) return;
        if (!zone.isProtectItemFrames()) return;
        event.setCanceled(true);
        player.sendSystemMessage(Component.translatable("message.guardstone.cannot_interact_entities"));
    }

    /**
     * Handles the position-specific entity interaction with the same rules as onInteractEntity;
     * only the message changes for armor stands.
     */
    @SubscribeEvent
    public static void onInteractEntitySpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = event.getLevel();
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!GuardStoneConfig.isWorldAllowed(serverLevel)) return;
        Entity target = event.getTarget();
        if (target == null) return;
        if (target instanceof Player) return;
        GuardStoneZoneData data = GuardStoneZoneData.get(serverLevel);
        BlockPos pos = target.blockPosition();
        GuardStoneZone zone = data.getZoneContaining(pos);
        if (zone == null) return;
        if (zone.getOwner().equals(player.getUUID()) || zone.isTrusted(player.getUUID()) || player.hasPermissions(2)) return;
        if (!zone.isProtectItemFrames()) return;
        // Both branches cancel; the armor-stand test only picks the more specific message.
        if (target instanceof ArmorStand) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.translatable("message.guardstone.cannot_modify_armorstands"));
        } else {
            event.setCanceled(true);
            player.sendSystemMessage(Component.translatable("message.guardstone.cannot_interact_entities"));
        }
    }
}
