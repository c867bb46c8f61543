/*
 * Unit tests of the zone model, its save data and the network codecs, with no running game. They
 * check box containment and overlap at the exact edges. They run a save and load pass that must
 * drop an entry with an invalid owner. They encode and then decode every payload type.
 */
package dlr.delarosaplay.guardstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dlr.delarosaplay.guardstone.data.GuardStoneZoneData;
import dlr.delarosaplay.guardstone.model.GuardStoneZone;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ZoneRulesTest {
    private static final BlockPos CENTER = new BlockPos(0, 64, 0);
    private static final UUID OWNER = UUID.nameUUIDFromBytes("owner".getBytes());

    @Test
    void aZoneContainsItsEdgesAndNothingPastThem() {
        // Radius 16, height 10, depth 5 at y 64 covers x and z from -16 to 16 and y from 59 to 74,
        // all inclusive.
        GuardStoneZone zone = new GuardStoneZone(CENTER, OWNER, 16, 10, 5);
        assertTrue(zone.contains(new BlockPos(16, 74, -16)));
        assertTrue(zone.contains(new BlockPos(-16, 59, 16)));
        assertFalse(zone.contains(new BlockPos(17, 64, 0)));
        assertFalse(zone.contains(new BlockPos(0, 64, -17)));
        assertFalse(zone.contains(new BlockPos(0, 75, 0)));
        assertFalse(zone.contains(new BlockPos(0, 58, 0)));
    }

    @Test
    void zonesThatOnlyTouchDoNotIntersectButOneBlockOfOverlapDoes() {
        // Two radius-16 zones 32 apart share the column x = 16, while 33 apart they only touch.
        // Vertically, this zone reaches y 80: one centred at y 96 reaches down to 80, and one at
        // 97 only down to 81.
        GuardStoneZone zone = new GuardStoneZone(CENTER, OWNER, 16, 16, 16);
        assertFalse(zone.intersects(new BlockPos(33, 64, 0), 16, 16, 16));
        assertTrue(zone.intersects(new BlockPos(32, 64, 0), 16, 16, 16));
        assertFalse(zone.intersects(new BlockPos(0, 97, 0), 16, 16, 16));
        assertTrue(zone.intersects(new BlockPos(0, 96, 0), 16, 16, 16));
        // The owner counts as trusted without being added.
        assertTrue(zone.isTrusted(OWNER));
    }

    @Test
    void savedZonesLoadWithOwnerSizeFlagsAndGuestsAndZonesWithoutAValidOwnerAreSkipped() {
        UUID guest = UUID.nameUUIDFromBytes("guest".getBytes());
        GuardStoneZone zone = new GuardStoneZone(CENTER, OWNER, 24, 20, 12);
        zone.setProtectBlockPlace(false);
        zone.setProtectCrops(false);
        zone.addTrusted(guest);
        GuardStoneZoneData data = new GuardStoneZoneData();
        data.addZone(zone);
        CompoundTag tag = data.save(new CompoundTag(), null);
        // An entry whose owner is no valid UUID. Loading must leave it out without throwing.
        CompoundTag broken = new CompoundTag();
        broken.putInt("x", 100);
        broken.putString("owner", "not-a-uuid");
        tag.getList("zones", Tag.TAG_COMPOUND).add(broken);

        GuardStoneZoneData loaded = GuardStoneZoneData.load(tag, null);
        assertEquals(1, loaded.getAllZones().size());
        GuardStoneZone back = loaded.getZoneAt(CENTER);
        assertEquals(OWNER, back.getOwner());
        assertEquals(List.of(24, 20, 12), List.of(back.getRadius(), back.getHeight(), back.getDepth()));
        // Flag order: place, break, explosions, pistons, containers, item frames, crops. Only the
        // two set to false come back false.
        assertEquals(List.of(false, true, true, true, true, true, false), List.of(back.isProtectBlockPlace(), back.isProtectBlockBreak(),
                back.isProtectExplosions(), back.isProtectPistons(), back.isProtectContainers(), back.isProtectItemFrames(), back.isProtectCrops()));
        assertEquals(Set.of(guest), back.getTrustedPlayers());
        // The position of the dropped entry holds no zone.
        assertNull(loaded.getZoneAt(new BlockPos(100, 0, 0)));
    }

    /**
     * Encodes and decodes through one buffer. Zero readable bytes left shows that decode reads
     * exactly what encode wrote.
     */
    private static <T> T roundTrip(StreamCodec<FriendlyByteBuf, T> codec, T value) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        T back = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return back;
    }

    @Test
    void everyPayloadCrossesItsCodecUnchanged() {
        // Negative and large coordinates and a non-ASCII name test how positions and strings are
        // encoded.
        BlockPos pos = new BlockPos(-1200, -60, 3000);
        var open = new GuardStoneNetwork.OpenZoneGuestsScreenPayload(pos, "Alice", 16, 16, 16, List.of("Bob", "Çelik"),
                true, false, true, false, true, false, true);
        assertEquals(open, roundTrip(GuardStoneNetwork.OpenZoneGuestsScreenPayload.STREAM_CODEC, open));
        var trusted = new GuardStoneNetwork.UpdateTrustedPlayerPayload(pos, GuardStoneNetwork.Action.UNTRUST, "Bob");
        assertEquals(trusted, roundTrip(GuardStoneNetwork.UpdateTrustedPlayerPayload.STREAM_CODEC, trusted));
        var flags = new GuardStoneNetwork.UpdateZoneFlagsPayload(pos, false, true, false, true, false, true, false);
        assertEquals(flags, roundTrip(GuardStoneNetwork.UpdateZoneFlagsPayload.STREAM_CODEC, flags));
        var openAdmin = new GuardStoneNetwork.OpenAdminSettingsScreenPayload(32, 64, 8, 3, false, true, false);
        assertEquals(openAdmin, roundTrip(GuardStoneNetwork.OpenAdminSettingsScreenPayload.STREAM_CODEC, openAdmin));
        var admin = new GuardStoneNetwork.UpdateAdminSettingsPayload(1024, 2048, 1, 0, true, false, true);
        assertEquals(admin, roundTrip(GuardStoneNetwork.UpdateAdminSettingsPayload.STREAM_CODEC, admin));
        var visual = new GuardStoneNetwork.UpdateZoneVisualPayload(pos, 40, 40, 40);
        assertEquals(visual, roundTrip(GuardStoneNetwork.UpdateZoneVisualPayload.STREAM_CODEC, visual));
        var jm = new GuardStoneNetwork.SetJourneymapOverlaysEnabledPayload(true);
        assertEquals(jm, roundTrip(GuardStoneNetwork.SetJourneymapOverlaysEnabledPayload.STREAM_CODEC, jm));

        var nether = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:the_nether"));
        var entry = new GuardStoneNetwork.ZoneEntry(pos, OWNER, "Alice", 64, 64, 64);
        // Sync and delta are checked by their parts rather than by whole equality. The repeated
        // entry checks that list length survives.
        var sync = roundTrip(GuardStoneNetwork.SyncZonesPayload.STREAM_CODEC, new GuardStoneNetwork.SyncZonesPayload(nether, List.of(entry, entry)));
        assertEquals(nether, sync.dimension());
        assertEquals(2, sync.zones().size());
        var delta = roundTrip(GuardStoneNetwork.ZoneDeltaPayload.STREAM_CODEC,
                new GuardStoneNetwork.ZoneDeltaPayload(nether, GuardStoneNetwork.ZoneDeltaAction.REMOVE, entry));
        assertEquals(GuardStoneNetwork.ZoneDeltaAction.REMOVE, delta.action());
        GuardStoneNetwork.ZoneEntry back = delta.zone();
        // Every field of the decoded entry is compared through its getters.
        assertEquals(List.of(pos, OWNER, "Alice", 64, 64, 64),
                List.of(back.getCenter(), back.getOwner(), back.getOwnerName(), back.getRadius(), back.getHeight(), back.getDepth()));
    }
}
