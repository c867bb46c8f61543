// Stand-in for Minecraft's CropBlock: a growing crop.
package net.minecraft.world.level.block;

public class CropBlock extends Block {
    public CropBlock(Properties properties) {
        super(properties);
    }
}
