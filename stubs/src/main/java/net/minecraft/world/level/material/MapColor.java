// Stand-in for Minecraft's MapColor: the map colours the mod's blocks name.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_ORANGE = new MapColor();
    public static final MapColor METAL = new MapColor();
    public static final MapColor GOLD = new MapColor();
    public static final MapColor DIAMOND = new MapColor();
    public static final MapColor COLOR_BLACK = new MapColor();

    private MapColor() {}
}
