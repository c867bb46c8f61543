/*
 * Checks on the server side what a zone stops: placing stones by tier, the per-player limit and
 * overlap, and which actions strangers are refused under each of the seven flags. The owner,
 * trusted guests and ops are let through. Tests act through run and count exact messages with
 * count. Many then flip one flag on the zone screen with use, click and esc to show that this flag
 * alone governs the action.
 */
package dlr.delarosaplay.guardstone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProtectionTest extends GameTest {

    /**
     * Counts exact line matches, so a repeated refusal is counted each time.
     */
    private static long count(List<String> out, String line) {
        return out.stream().filter(line::equals).count();
    }

    @Test
    void eachTierClaimsAZoneOfItsRadiusForThePlacer() {
        // Stones 200 apart keep the zones clear of each other: the widest neighbours, radius 40
        // and 64, need only 104 between centres.
        List<String> out = run("join Alice", "join Bob",
                "Alice place 0 64 0 guardstone:guardstone_block",
                "Alice place 200 64 0 guardstone:guardstone_block_iron",
                "Alice place 400 64 0 guardstone:guardstone_block_gold",
                "Alice place 600 64 0 guardstone:guardstone_block_diamond",
                "Alice place 800 64 0 guardstone:guardstone_block_netherite",
                "Alice /guardstone list", "Bob /guardstone list");
        // All five placements succeed, and each tier's radius also sets its height and depth.
        assertEquals(5, count(out, "[Alice] GuardStone placed: this zone is now protected."));
        assertShown(out, "[server] sound guardstone:block.guardstone.place at 0 64 0", "[Bob] packet guardstone:zone_delta",
                "[Alice] - Zone at 0 64 0 (radius 16, height 16, depth 16)",
                "[Alice] - Zone at 200 64 0 (radius 24, height 24, depth 24)",
                "[Alice] - Zone at 400 64 0 (radius 32, height 32, depth 32)",
                "[Alice] - Zone at 600 64 0 (radius 40, height 40, depth 40)",
                "[Alice] - Zone at 800 64 0 (radius 64, height 64, depth 64)",
                "[Bob] You own no GuardStone zones.");
    }

    @Test
    void placingAStoneIsRefusedInAnotherWorldPastThePlayersLimitAndOnOverlap() {
        run("join Alice", "join Op op");
        List<String> out = new java.util.ArrayList<>();
        // Stones 100 apart in rows 500 apart stay clear of each other's radius-16 zones, which
        // need 32 between centres. The non-op's sixth stone is refused at the default limit of 5,
        // while the op places all six.
        for (int i = 0; i < 6; i++) out.addAll(run("Alice place " + i * 100 + " 64 0 guardstone:guardstone_block", "Op place " + i * 100 + " 64 500 guardstone:guardstone_block"));
        assertShown(out, "[Alice] You have reached the GuardStone limit.");
        // The one cancelled place is the non-op's sixth stone.
        assertEquals(1, count(out, "[server] place cancelled"));
        // 20 64 0 lies within 32 of the zone at the origin, so the op's stone would overlap it.
        // The nether is not among the worlds allowed by default.
        out = run("Alice /guardstone list", "Op /guardstone list", "Op place 20 64 0 guardstone:guardstone_block",
                "Alice dim minecraft:the_nether", "Alice place 0 64 0 guardstone:guardstone_block");
        assertShown(out, "[Alice] Your GuardStone zones (5):", "[Op] Your GuardStone zones (6):",
                "[Op] This zone would overlap another zone.", "[Alice] GuardStones cannot be placed in this world.");
        assertEquals(2, count(out, "[server] place cancelled"));
    }

    @Test
    void aZoneGuardsOnlyItsOwnDimensionAndTheLimitCountsEveryDimension() throws Exception {
        // Limit 2 and a blacklist with no entries, so every dimension accepts stones.
        Files.writeString(world.resolve("serverconfig/guardstone-server.toml"), String.join("\n",
                "[settings]", "max_stones_per_player = 2", "[settings.worlds]", "whitelist_mode = false", "list = []"));
        restart();
        run("join Alice", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block", "Alice dim minecraft:the_nether", "Bob dim minecraft:the_nether");
        // The overworld zone does not guard the same spot in the nether, where a stranger builds
        // and the owner places a second stone. The third stone is refused, so the limit counts
        // stones in both dimensions.
        List<String> out = run("Bob place 1 64 1 minecraft:stone", "Alice place 0 64 0 guardstone:guardstone_block",
                "Alice place 100 64 0 guardstone:guardstone_block", "map", "Bob dim minecraft:overworld", "Bob place 2 64 2 minecraft:stone");
        assertShown(out, "[server] placed minecraft:stone at 1 64 1", "[server] placed guardstone:guardstone_block at 0 64 0",
                "[Alice] You have reached the GuardStone limit.", "[client] map of minecraft:the_nether: 1 overlays", "[Bob] You cannot build in this zone.");
    }

    @Test
    void strangersCannotPlaceContainersCropsOrBlocksEachByItsFlag() {
        run("join Alice", "join Bob", "join Carl", "join Op op", "Alice place 0 64 0 guardstone:guardstone_block", "Alice /guardstone trust Carl");
        // A stranger is refused a chest, wheat and stone inside the zone, each under its own flag.
        // 30 64 30 lies outside radius 16, so that placement goes through. The owner, a trusted
        // guest and an op are each let through.
        List<String> out = run("Bob place 1 64 1 minecraft:chest", "Bob place 2 64 2 minecraft:wheat", "Bob place 3 64 3 minecraft:stone",
                "Bob place 30 64 30 minecraft:stone",
                "Alice place 1 64 1 minecraft:chest", "Carl place 2 64 2 minecraft:wheat", "Op place 3 64 3 minecraft:stone");
        assertEquals(3, count(out, "[Bob] You cannot build in this zone."));
        assertShown(out, "[server] placed minecraft:stone at 30 64 30", "[server] placed minecraft:chest at 1 64 1",
                "[server] placed minecraft:wheat at 2 64 2", "[server] placed minecraft:stone at 3 64 3");

        // With Containers off only the chest goes through. Farmland stays refused until Crops is
        // off, and stone until Building is off.
        run("Alice use 0 64 0", "click Containers", "esc");
        out = run("Bob place 4 64 4 minecraft:chest", "Bob place 5 64 5 minecraft:farmland");
        assertShown(out, "[server] placed minecraft:chest at 4 64 4", "[Bob] You cannot build in this zone.");
        run("Alice use 0 64 0", "click Crops", "esc");
        out = run("Bob place 5 64 5 minecraft:farmland", "Bob place 6 64 6 minecraft:stone");
        assertShown(out, "[server] placed minecraft:farmland at 5 64 5", "[Bob] You cannot build in this zone.");
        run("Alice use 0 64 0", "click Building", "esc");
        assertShown(run("Bob place 6 64 6 minecraft:stone"), "[server] placed minecraft:stone at 6 64 6");
    }

    @Test
    void breakingFollowsTheFlagsAndOnlyTheOwnerOrAnOpBreaksTheStone() {
        run("join Alice", "join Bob", "join Op op", "Alice place 0 64 0 guardstone:guardstone_block",
                "Alice place 100 64 0 guardstone:guardstone_block", "setblock 1 64 1 minecraft:chest",
                "setblock 2 64 2 minecraft:wheat", "setblock 3 64 3 minecraft:stone");
        // The chest, wheat and stone all get the same refusal, but the stone itself gets its own
        // owner-only message.
        List<String> out = run("Bob break 1 64 1", "Bob break 2 64 2", "Bob break 3 64 3", "Bob break 0 64 0");
        assertEquals(3, count(out, "[Bob] You cannot break blocks in this zone."));
        assertShown(out, "[Bob] Only the owner can break this GuardStone.");

        // With Breaking off the stone breaks, but the chest still does not.
        run("Alice use 0 64 0", "click Breaking", "esc");
        out = run("Bob break 3 64 3", "Bob break 1 64 1");
        assertShown(out, "[server] broke minecraft:stone at 3 64 3", "[Bob] You cannot break blocks in this zone.");

        // The owner and an op each remove a stone. Each removal drops one stone item, leaves air,
        // and sends other clients a zone delta.
        out = run("Alice break 0 64 0", "Op break 100 64 0", "block 0 64 0", "Alice /guardstone list");
        assertShown(out, "[Alice] GuardStone removed: the zone is no longer protected.", "[Bob] packet guardstone:zone_delta",
                "[server] drop 1 guardstone:guardstone_block at 0 64 0", "[Op] GuardStone removed: the zone is no longer protected.",
                "[server] drop 1 guardstone:guardstone_block at 100 64 0", "[server] block 0 64 0: minecraft:air",
                "[Alice] You own no GuardStone zones.");
    }

    @Test
    void strangersCannotOpenContainersInAZone() {
        run("join Alice", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block",
                "setblock 1 64 1 minecraft:chest", "setblock 50 64 50 minecraft:chest");
        // The chest at 50 64 50 is outside the zone, and the owner may open the one inside.
        assertShown(run("Bob use 1 64 1"), "[Bob] You cannot open containers in this zone.", "[server] use cancelled");
        assertShown(run("Bob use 50 64 50"), "[server] Bob opened minecraft:chest");
        assertShown(run("Alice use 1 64 1"), "[server] Alice opened minecraft:chest");
    }

    @Test
    void explosionsLeaveProtectedBlocksWhole() {
        run("join Alice", "Alice place 0 64 0 guardstone:guardstone_block",
                "setblock 16 64 0 minecraft:stone", "setblock 17 64 0 minecraft:stone", "setblock 18 64 0 minecraft:stone");
        // The stone at 16 is the zone's edge block, while 17 and 18 lie outside. The radius-1
        // blast at 17 destroys only the two outside. With Explosions off, the blast at 16 breaks
        // the one stone left.
        List<String> out = run("explode 17 64 0 1", "block 16 64 0", "block 17 64 0");
        assertShown(out, "[server] explosion at 17 64 0 destroyed 2 of 3 blocks",
                "[server] block 16 64 0: minecraft:stone", "[server] block 17 64 0: minecraft:air");
        run("Alice use 0 64 0", "click Explosions", "esc");
        assertShown(run("explode 16 64 0 1"), "[server] explosion at 16 64 0 destroyed 1 of 1 blocks");
    }

    @Test
    void pistonsCannotMoveBlocksAcrossAProtectedBorder() {
        run("join Alice", "Alice place 0 64 0 guardstone:guardstone_block",
                "setblock 17 64 0 minecraft:stone", "setblock 15 64 2 minecraft:stone", "setblock 16 64 5 minecraft:wheat",
                "setblock 16 64 8 minecraft:stone");
        // Pushing from 17 into 16, pushing the wheat at 16 out, and pulling 16 out to 17 all cross
        // the border and are cancelled. Pushing 15 to 16 stays inside and goes through.
        List<String> out = run("piston 18 64 0 west", "block 16 64 0", "piston 17 64 5 west", "block 16 64 5",
                "piston 14 64 2 east", "block 16 64 2", "piston 18 64 8 west retract", "block 16 64 8");
        assertEquals(3, count(out, "[server] piston cancelled"));
        assertShown(out, "[server] block 16 64 0: minecraft:air", "[server] block 16 64 5: minecraft:wheat", "[server] block 16 64 8: minecraft:stone",
                "[server] piston pushed 1 blocks, broke 0", "[server] block 16 64 2: minecraft:stone");
        run("Alice use 0 64 0", "click Pistons", "esc");
        // With Pistons off, the same push moves the stone at 17 into 16.
        assertShown(run("piston 18 64 0 west", "block 16 64 0"), "[server] block 16 64 0: minecraft:stone");
    }

    @Test
    void strangersCannotAttackOrUseEntitiesInAZone() {
        run("join Alice", "join Bob", "join Op op", "Alice place 0 64 0 guardstone:guardstone_block",
                "summon armor_stand 2 64 2", "summon item_frame 3 64 3", "summon armor_stand 50 64 50");
        // Entities are numbered in summon order: #1 armor stand and #2 item frame inside the zone,
        // #3 armor stand at 50 64 50 outside it. Each refusal names its kind, and attacking #3,
        // the op and the owner go through.
        List<String> out = run("Bob attack 1", "Bob interact 1", "Bob interact 2", "Bob attack 3", "Op interact 2", "Alice attack 1");
        assertShown(out, "[Bob] You cannot damage entities in this zone.", "[Bob] You cannot modify armor stands in this zone.",
                "[Bob] You cannot interact with entities in this zone.", "[server] Bob attacked armor_stand #3",
                "[server] Op interacted with item_frame #2", "[server] Alice attacked armor_stand #1");
        run("Alice use 0 64 0", "click Entities", "esc");
        assertShown(run("Bob interact 1"), "[server] Bob interacted with armor_stand #1");
    }
}
