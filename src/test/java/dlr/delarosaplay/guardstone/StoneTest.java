package dlr.delarosaplay.guardstone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class StoneTest extends GameTest {

    @Test
    void sneakUsingAStoneInARingOfEightEqualBlocksEvolvesIt() {
        run("join Alice", "join Bob", "Alice place 0 64 0 guardstone:guardstone_block", "Alice sneak on");
        // Eight equal blocks at the stone's height around it.
        ring(0, 64, 0, "minecraft:gold_block");
        List<String> out = run("Alice use 0 64 0", "block 0 64 0", "block 1 64 1", "Alice /guardstone list");
        // Gold gives radius 32. The ring is consumed, and others get both the new look and the
        // zone delta.
        assertShown(out, "[Bob] packet guardstone:update_zone_visual", "[Bob] packet guardstone:zone_delta",
                "[server] sound guardstone:block.guardstone.evolve at 0 64 0", "[Alice] Your GuardStone evolved to Oro (radius 32).",
                "[server] Alice has made the advancement [Gold Guardian]", "[server] block 0 64 0: guardstone:guardstone_block_gold",
                "[server] block 1 64 1: minecraft:air", "[Alice] - Zone at 0 64 0 (radius 32, height 32, depth 32)");
    }

    @Test
    void evolutionIsRefusedForAGapMixedBlocksAnotherMaterialTheSameTierOrAnOverlap() {
        run("join Alice", "Alice place 0 64 0 guardstone:guardstone_block", "Alice place 70 64 0 guardstone:guardstone_block", "Alice sneak on");
        // Copper matches the base tier, so it is refused as the same level.
        ring(0, 64, 0, "minecraft:copper_block");
        assertShown(run("Alice use 0 64 0"), "[Alice] The GuardStone is already of that level.");
        assertShown(run("setblock 1 64 1 minecraft:iron_block", "Alice use 0 64 0"), "[Alice] All 8 blocks around the GuardStone must be the same.");
        assertShown(run("setblock 1 64 1 minecraft:air", "Alice use 0 64 0"), "[Alice] The GuardStone must be surrounded by 8 blocks at its height.");
        ring(0, 64, 0, "minecraft:stone");
        assertShown(run("Alice use 0 64 0"), "[Alice] That material cannot evolve a GuardStone.");
        ring(0, 64, 0, "minecraft:netherite_block");
        // Netherite would give radius 64 at 0, reaching the stone at 70 whose zone starts at 54.
        // The refusal keeps both the ring and the stone.
        List<String> out = run("Alice use 0 64 0", "block 1 64 1", "block 0 64 0");
        assertShown(out, "[Alice] The evolved zone would overlap another zone.", "[server] block 1 64 1: minecraft:netherite_block",
                "[server] block 0 64 0: guardstone:guardstone_block");
    }

    @Test
    void walkingInAndOutOfAZoneNamesItsOwnerOnlineOrFromTheProfileCache() {
        run("join Walker", "join Owner", "Owner place 0 64 0 guardstone:guardstone_block", "Walker tp 100 64 100");
        // At 6 64 16 the walker is still on the zone edge, so only one action bar message appears.
        List<String> out = run("Walker tp 5 64 5", "Walker tp 6 64 16");
        assertEquals(List.of("[Walker] action bar: Entering the zone of Owner"), out.stream().filter(l -> l.contains("action bar")).toList());
        // At 17 the walker is past the edge. The owner is offline by then, so the name comes from
        // the profile cache.
        assertShown(run("leave Owner", "Walker tp 6 64 17"), "[Walker] action bar: Leaving the zone of Owner");
    }

    @Test
    void craftingAStoneWhileCraftingIsOffEmptiesIt() {
        run("join Alice op", "join Bob");
        assertShown(run("Bob craft guardstone:guardstone_block", "inv Bob"), "[server] inv Bob: 1 guardstone:guardstone_block");
        run("Alice /guardstone admin", "click Crafting", "click Save");
        // The stone Bob crafted earlier is untouched, and the new craft yields 0.
        assertShown(run("Bob craft guardstone:guardstone_block", "inv Bob"), "[Bob] Crafting GuardStones is disabled on this server.",
                "[server] Bob crafted 0 guardstone:guardstone_block", "[server] inv Bob: 1 guardstone:guardstone_block");
    }
}
