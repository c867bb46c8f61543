// Stand-in for Minecraft's Entity: something in a level at a position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final String type;
    private final UUID uuid;
    protected Level level;
    private double x;
    private double y;
    private double z;

    public Entity(String type, UUID uuid, Level level) {
        this.type = type;
        this.uuid = uuid;
        this.level = level;
    }

    public String getTypeName() { return type; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
