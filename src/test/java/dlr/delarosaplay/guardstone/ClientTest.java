/*
 * Drives a running game through console lines and checks the client side of zones. It covers the
 * zone screen a stone's owner opens, its guest and flag buttons, border rendering, the admin
 * settings screen, and the zone list the client keeps for map overlays. Each test builds its world
 * with run. It then matches the lines printed by the screen, render and map dumps against expected
 * text. Players who join first play on the local client, so their screen is the one dumped.
 */
package dlr.delarosaplay.guardstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dlr.delarosaplay.guardstone.client.GuardStoneClientZoneStore;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import standin.Loader;

class ClientTest extends GameTest {
    /**
     * Labels of the seven protection toggles. A new zone shows each as blocked, and one click
     * flips it to allowed, as the tests below check.
     */
    private static final List<String> FLAGS = List.of("Building", "Breaking", "Explosions", "Pistons", "Containers", "Crops", "Entities");

    @Test
    void usingYourStoneOpensTheZoneScreenAndOthersAreToldOnlyTheOwnerManagesIt() {
        run("join Alice", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block", "Alice /guardstone trust Bob");
        // Trusting the guest does not let him manage the stone, and he only gets a refusal. The
        // owner joined first and so plays on the local client, which is why the screen dump
        // describes the owner's screen.
        List<String> out = run("Bob use 0 64 0", "Alice use 0 64 0", "screen");
        assertShown(out, "[Bob] Only the owner can manage this GuardStone.", "[client] screen \"GuardStone Zone\"");
        // The texture and centred-title coordinates pin the screen layout, so changing its size or
        // offsets changes these expected positions.
        assertContains(out, "text \"Owner: Alice\"", "text \"Radius 16, height 16, depth 16\"", "text \"- Bob\"",
                "edit box \"(Player name)\"", "button \"Invite\"", "button \"Borders: hidden\"", "texture guardstone:textures/gui/guardstone_gui.png at 230,101",
                "text \"Owner: Alice\" centred at 480,141");
        // A new zone starts with every flag blocked.
        FLAGS.forEach(flag -> assertContains(out, "button \"" + flag + ": blocked\""));
    }

    @Test
    void theZoneScreenInvitesAndRemovesGuestsByName() {
        run("join Alice", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block", "Alice use 0 64 0");
        // The steps are: an empty name, an unknown name, the owner's own name, and removing a
        // guest not yet invited, each refused with its own message. Then inviting the guest lets
        // him build, and removing him takes that away.
        List<String> out = run("click Invite", "type 1 Nobody", "click Invite", "type 1 Alice", "click Invite",
                "type 1 Bob", "click Remove", "click Invite", "Bob place 1 64 1 minecraft:stone", "click Remove", "Bob place 2 64 2 minecraft:stone");
        assertShown(out, "[Alice] Enter a player name.", "[Alice] That player is not connected.", "[Alice] You are the owner of this zone.",
                "[Alice] That player is not trusted in this zone.", "[Alice] Bob is now trusted in this zone.",
                "[server] placed minecraft:stone at 1 64 1", "[Alice] Bob is no longer trusted in this zone.", "[Bob] You cannot build in this zone.");
        // A guest who has left is removed by name too
        out = run("click Invite", "leave Bob", "click Remove", "join Bob", "Bob place 3 64 3 minecraft:stone");
        assertShown(out, "[Alice] Bob is no longer trusted in this zone.", "[Bob] You cannot build in this zone.");
    }

    @Test
    void eachProtectionToggleChangesTheZoneOnTheServer() {
        run("join Alice", "Alice place 0 64 0 guardstone:guardstone_block", "Alice use 0 64 0");
        // Each click reaches the server on its own. Closing and reopening the screen reads the
        // flags back from the server, so the allowed labels show the server kept every change.
        FLAGS.forEach(flag -> run("click " + flag));
        List<String> out = run("esc", "Alice use 0 64 0", "screen");
        FLAGS.forEach(flag -> assertContains(out, "button \"" + flag + ": allowed\""));
    }

    @Test
    void flagsAndAdminPayloadsFromPlayersWhoMayNotSendThemChangeNothing() {
        run("join Bob", "join Alice", "Alice place 0 64 0 guardstone:guardstone_block");
        // Bob plays on the local client: his payloads reach the server as his
        GuardStoneNetwork.sendUpdateZoneFlags(new BlockPos(0, 64, 0), false, false, false, false, false, false, false);
        GuardStoneNetwork.sendUpdateAdminSettings(16, 16, 16, 0, false, false, true);
        // The expected results are those of the untouched zone and settings: the stranger is still
        // refused, and crafting still works.
        assertShown(run("Bob place 1 64 1 minecraft:stone", "Bob craft guardstone:guardstone_block"),
                "[Bob] You cannot build in this zone.", "[server] Bob crafted 1 guardstone:guardstone_block");
    }

    @Test
    void bordersDrawTheZoneInTheWorldTheLanguageButtonSwitchesTextsAndCloseCloses() {
        run("join Alice", "Alice place 0 64 0 guardstone:guardstone_block", "Alice tp 0 70 0", "Alice use 0 64 0");
        // Radius 16 at 0 64 0 covers blocks -16 to 16, so the box runs to 17, the outer face of
        // the last block. Height and depth 16 give y 48 to 81. The second box is a flat ring at y
        // 71.62, above the player who was moved to y 70.
        assertShown(run("click Borders", "render"), "[client] line box -16 48 -16 to 17 81 17 colour 1.0 0.5 0.0",
                "[client] line box -16 71.62 -16 to 17 71.62 17 colour 1.0 0.5 0.0");
        // The language button switches every label to a second set of texts and then offers EN to
        // switch back.
        assertContains(run("click ES", "screen"), "button \"Build: BLOCKED\"", "button \"Borders: ON\"", "text \"Zone of: Alice\"", "button \"EN\"");
        // With borders off again, no line box is drawn at all.
        assertTrue(run("click Borders", "render").stream().noneMatch(l -> l.contains("line box")));
        run("click Close");
        // Close leaves the client with no open screen.
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void adminScreenShowsTheSettingsSaveAppliesThemClampedAndResetReturnsToTheConfig() {
        run("join Alice op", "join Bob");
        // The admin screen is filled from the current settings, so these are the values before any
        // change.
        List<String> out = run("Alice /guardstone admin", "screen");
        assertContains(out, "edit box \"16\"", "edit box \"5\"", "button \"Crafting: on\"", "button \"JourneyMap overlays: ON\"");
        // 5000 in the first box comes back as 1024 when the screen is reopened, so it is clamped.
        // 1 in the fourth box lowers the stone limit, so the second player's second stone is
        // refused.
        assertShown(run("type 1 5000", "type 4 1", "click Save"), "[Alice] GuardStone settings updated.");
        out = run("Alice /guardstone admin", "screen", "esc", "Bob place 0 64 0 guardstone:guardstone_block",
                "Bob place 500 64 0 guardstone:guardstone_block", "Bob /guardstone admin");
        assertContains(out, "edit box \"1024\"");
        // The admin command is hidden from non-ops, who get the generic unknown-command error.
        assertShown(out, "[Bob] You have reached the GuardStone limit.",
                "[Bob] Unknown or incomplete command, see below for error");
        // Reset goes back to the config values, so the same second stone is now placed.
        assertShown(run("Alice /guardstone admin reset", "Bob place 500 64 0 guardstone:guardstone_block"),
                "[server] placed guardstone:guardstone_block at 500 64 0");
    }

    @Test
    void zonesReachTheClientOnLoginAndOnDimensionChangeAndFeedTheMap() {
        run("join Alice", "Alice place 0 64 0 guardstone:guardstone_block", "leave Alice");
        // The second player joins after the owner left, so the zone reaches him with the login
        // sync. The overlay still carries the owner's name.
        List<String> out = run("join Bob", "map");
        assertShown(out, "[client] map of minecraft:overworld: 1 overlays");
        assertContains(out, "zone_minecraft_overworld_0_64_0 \"Alice\"");
        run("Bob dim minecraft:the_nether");
        // The client store is wiped while in the nether. The overworld overlay that reappears on
        // return must therefore have been sent again on the dimension change.
        GuardStoneClientZoneStore.clearAll();
        assertShown(run("map"), "[client] map of minecraft:the_nether: 0 overlays");
        assertShown(run("Bob dim minecraft:overworld", "map"), "[client] map of minecraft:overworld: 1 overlays");
    }

    @Test
    void journeymapShowsOnePolygonPerZoneColouredByOwnerAndClearsWhenMappingStops() {
        run("join Alice", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block", "Bob place 100 64 0 guardstone:guardstone_block_iron");
        // Only overlay lines are kept, so the size and index checks below count zones, not
        // headers.
        List<String> overlays = run("map").stream().filter(l -> l.startsWith("[client] overlay")).collect(Collectors.toList());
        assertEquals(2, overlays.size());
        // Iron tier radius 24 around 100 64 0 gives x 76 to 125 and z -24 to 25, the outer faces
        // of the edge blocks. Each polygon lists its four corners in that order.
        assertContains(overlays, "zone_minecraft_overworld_0_64_0 \"Alice\" [-16,-16 17,-16 17,17 -16,17]",
                "zone_minecraft_overworld_100_64_0 \"Bob\" [76,-24 125,-24 125,25 76,25]", "group \"GuardStone Zones\"");
        // The two zones have different owners, so their stroke colours must differ.
        assertNotEquals(colour(overlays.get(0)), colour(overlays.get(1)));
        run("Alice dim minecraft:the_nether");
        // Leaving the dimension clears the overlays shown for the new one.
        assertTrue(Loader.JOURNEYMAP.shown(Minecraft.getInstance().level.dimension()).isEmpty());
        assertShown(run("Alice dim minecraft:overworld", "map"), "[client] map of minecraft:overworld: 2 overlays");
    }

    /**
     * Cuts 14 characters from the first "stroke #": the 8 of that prefix plus the 6 that follow
     * it.
     */
    private static String colour(String overlay) {
        return overlay.substring(overlay.indexOf("stroke #"), overlay.indexOf("stroke #") + 14);
    }
}
