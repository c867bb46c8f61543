/*
 * Checks that the mod loads with its five stone tiers, two sounds, nine payload types and its
 * server config file. It checks that zones, flags, guests, admin settings, owner names and
 * advancements persist across leaving and a full restart. It also checks how each key in the
 * server config file changes play. Tests that edit the config write it before calling restart, so
 * the new server reads it on start.
 */
package dlr.delarosaplay.guardstone;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class LoadAndWorldTest extends GameTest {

    @Test
    void modLoadsItsBlocksSoundsPayloadsConfigAndListeners() {
        assertTrue(ModList.get().isLoaded("guardstone"));
        // The empty suffix is the base tier, and each other suffix names a higher tier's block and
        // item.
        for (String tier : List.of("", "_iron", "_gold", "_diamond", "_netherite")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("guardstone", "guardstone_block" + tier);
            assertNotNull(BuiltInRegistries.BLOCK.get(id), id::toString);
            assertNotNull(BuiltInRegistries.ITEM.get(id), id::toString);
        }
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("guardstone:block.guardstone.place")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("guardstone:block.guardstone.evolve")));
        // A lookup that throws fails the test. The three payloads the client sends are looked up
        // with true, and the six sent to clients with false.
        assertDoesNotThrow(() -> {
            PayloadRegistrar.get(GuardStoneNetwork.UpdateTrustedPlayerPayload.TYPE, true);
            PayloadRegistrar.get(GuardStoneNetwork.UpdateZoneFlagsPayload.TYPE, true);
            PayloadRegistrar.get(GuardStoneNetwork.UpdateAdminSettingsPayload.TYPE, true);
            PayloadRegistrar.get(GuardStoneNetwork.OpenZoneGuestsScreenPayload.TYPE, false);
            PayloadRegistrar.get(GuardStoneNetwork.UpdateZoneVisualPayload.TYPE, false);
            PayloadRegistrar.get(GuardStoneNetwork.OpenAdminSettingsScreenPayload.TYPE, false);
            PayloadRegistrar.get(GuardStoneNetwork.SyncZonesPayload.TYPE, false);
            PayloadRegistrar.get(GuardStoneNetwork.ZoneDeltaPayload.TYPE, false);
            PayloadRegistrar.get(GuardStoneNetwork.SetJourneymapOverlaysEnabledPayload.TYPE, false);
        });
        // Starting the server writes its config file into the world folder.
        assertTrue(Files.exists(world.resolve("serverconfig/guardstone-server.toml")));
        assertShown(run("join Alice", "Alice /guardstone about"),
                "[Alice] GuardStone by DeLaRosaPlay: place a GuardStone to protect the zone around it.");
    }

    @Test
    void zonesWithFlagsAndGuestsAndAdminSettingsSurviveARestart() throws Exception {
        // Before the restart the guest is trusted, Building is flipped to allowed, and the first
        // admin box is saved as 40.
        run("join Alice op", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block", "Alice /guardstone trust Bob",
                "Alice use 0 64 0", "click Building", "esc", "Alice /guardstone admin", "type 1 40", "click Save");
        restart();
        // A third, never-trusted player may now place because Building was saved as allowed, but
        // still can't break. The zone still lists radius 16, and the admin box still reads 40.
        List<String> out = run("join Alice op", "join Bob", "join Carl", "Alice use 0 64 0", "screen", "esc",
                "Carl place 2 64 2 minecraft:stone", "Carl break 2 64 2", "Alice /guardstone list", "Alice /guardstone admin", "screen");
        assertContains(out, "button \"Building: allowed\"", "button \"Breaking: blocked\"", "text \"- Bob\"", "edit box \"40\"");
        assertShown(out, "[server] placed minecraft:stone at 2 64 2", "[Carl] You cannot break blocks in this zone.",
                "[Alice] - Zone at 0 64 0 (radius 16, height 16, depth 16)", "[server] used guardstone:guardstone_block");
    }

    @Test
    void ownerNamesAndAdvancementsSurviveLeavingAndARestart() throws Exception {
        run("join Hugo", "join Dmitri", "join Carla", "Dmitri place 400 70 400 guardstone:guardstone_block",
                "Carla place 100 70 100 guardstone:guardstone_block", "Carla sneak on");
        // A ring of iron blocks around the stone plus a sneaking use evolves it to the next tier
        // and grants the advancement the first time.
        ring(100, 70, 100, "minecraft:iron_block");
        assertShown(run("Carla use 100 70 100"), "[server] Carla has made the advancement [Iron Guardian]");
        run("leave Carla", "join Carla", "Carla sneak on", "Carla place 200 70 200 guardstone:guardstone_block");
        ring(200, 70, 200, "minecraft:iron_block");
        // After leaving and rejoining, a second evolution gives radius 24 but no second
        // advancement, so the first grant was kept.
        List<String> again = run("Carla use 200 70 200");
        assertShown(again, "[Carla] Your GuardStone evolved to Hierro (radius 24).");
        assertNotShown(again, "[server] Carla has made the advancement [Iron Guardian]");
        restart();
        // After the restart neither owner is online, yet the action bar and both overlays still
        // name them. 405 405 lies inside the radius-16 zone around 400 400.
        List<String> out = run("join Hugo", "Hugo tp 405 70 405", "map");
        assertShown(out, "[Hugo] action bar: Entering the zone of Dmitri");
        assertContains(out, "overlay zone_minecraft_overworld_400_70_400 \"Dmitri\"", "overlay zone_minecraft_overworld_200_70_200 \"Carla\"");
    }

    @Test
    void serverConfigFileSetsGuardianBlockCraftingDestroyRadiusLimitAndWorlds() throws Exception {
        // This file replaces the defaults. A diamond block acts as the stone, zones are 8 in every
        // direction, each player gets one stone, crafting is off, breaking destroys the stone, and
        // the end is on a blacklist.
        Files.writeString(world.resolve("serverconfig/guardstone-server.toml"), String.join("\n",
                "[settings]", "guardian_block = \"minecraft:diamond_block\"", "enable_guardstone_crafting = false",
                "destroy_guardstone_on_break = true", "default_radius = 8", "max_stones_per_player = 1",
                "[settings.worlds]", "whitelist_mode = false", "list = [\"minecraft:the_end\"]"));
        restart();
        List<String> out = run("join Alice", "Alice place 0 64 0 minecraft:diamond_block", "Alice /guardstone list",
                "Alice place 100 64 100 guardstone:guardstone_block", "Alice craft guardstone:guardstone_block",
                "Alice break 0 64 0", "Alice dim minecraft:the_end", "Alice place 0 64 0 guardstone:guardstone_block");
        assertShown(out, "[Alice] - Zone at 0 64 0 (radius 8, height 8, depth 8)",
                "[Alice] You have reached the GuardStone limit.",
                "[Alice] Crafting GuardStones is disabled on this server.",
                "[Alice] GuardStone removed: the zone is no longer protected.",
                "[Alice] GuardStones cannot be placed in this world.");
        // A destroyed stone drops nothing.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[server] drop")), out::toString);
    }
}
