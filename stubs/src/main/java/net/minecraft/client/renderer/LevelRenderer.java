// Stand-in for Minecraft's LevelRenderer: the line boxes drawn in the world are printed.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import standin.Console;

public final class LevelRenderer {
    private LevelRenderer() {}

    public static void renderLineBox(PoseStack pose, VertexConsumer buffer, double minX, double minY, double minZ,
                                     double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        // Ignores the pose, buffer and alpha, unlike Minecraft, which adds line vertices to the
        // buffer.
        Console.print(String.format(java.util.Locale.ROOT, "[client] line box %s %s %s to %s %s %s colour %.1f %.1f %.1f",
                num(minX), num(minY), num(minZ), num(maxX), num(maxY), num(maxZ), red, green, blue));
    }

    private static String num(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : String.format(java.util.Locale.ROOT, "%.2f", d);
    }
}
