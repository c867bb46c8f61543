// Stand-in for Minecraft's BlockBehaviour: the block properties the mod sets.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected BlockBehaviour(Properties properties) {}

    // Map colour and mining strength only matter to the game's map and mining, which the stand-in has not
    public static class Properties {
        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor color) { return this; }

        public Properties strength(float destroyTime, float explosionResistance) { return this; }
    }
}
