// Stand-in for Minecraft's BaseEntityBlock: a block with a block entity, such as a chest.
package net.minecraft.world.level.block;

public class BaseEntityBlock extends Block {
    public BaseEntityBlock(Properties properties) {
        super(properties);
    }
}
