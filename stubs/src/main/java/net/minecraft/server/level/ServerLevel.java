// Stand-in for Minecraft's ServerLevel: a server's dimension, its blocks and saved data kept in its folder, and its sounds.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import standin.Console;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Path blocksFile;

    /** A level kept in its folder: its blocks in blocks.dat, its saved data in data/. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) throws IOException {
        super(dimension, new HashMap<>());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.blocksFile = folder.resolve("blocks.dat");
        if (!Files.exists(blocksFile)) return;
        for (Tag tag : NbtIo.readCompressed(blocksFile).getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) tag;
            // Only the block id is saved and loaded, so every block comes back in its default
            // state; the game's chunks keep each state's properties.
            blocks.put(new BlockPos(block.getInt("x"), block.getInt("y"), block.getInt("z")),
                    BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block.getString("id"))).defaultBlockState());
        }
    }

    public void save() throws IOException {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.putInt("x", pos.getX());
            block.putInt("y", pos.getY());
            block.putInt("z", pos.getZ());
            block.putString("id", state.getBlock().toString());
            list.add(block);
        });
        CompoundTag root = new CompoundTag();
        root.put("blocks", list);
        NbtIo.writeCompressed(root, blocksFile);
        dataStorage.save();
    }

    @Override
    public boolean isClientSide() { return false; }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The blocks, shared with the local client's level. */
    public Map<BlockPos, BlockState> blocks() { return blocks; }

    /** Plays a sound for everyone near (printed); the player given, if any, is the one who does not hear it. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only prints; the game sends the sound to the players in range, leaving out the one
        // given.
        Console.print("[server] sound " + sound.getLocation() + " at " + pos);
    }
}
