// Stand-in for Minecraft's GuiGraphics: records what a screen draws, one line each.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Records draws as lines instead of rendering them; text counts as six units a character, so
 * drawString of "abc" at x 10 returns 28.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();
    private boolean blurred;

    public PoseStack pose() { return pose; }

    public List<String> drawn() { return drawn; }

    /** One GuiGraphics is one frame: the game blurs the world behind a screen once a frame at most. */
    public void blurBackground() {
        if (blurred) throw new IllegalStateException("Can only blur once per frame");
        blurred = true;
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        String file = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        // Flags a texture as MISSING when its file is absent from the classpath, a check the game
        // does not make.
        boolean present = GuiGraphics.class.getClassLoader().getResource(file) != null;
        drawn.add((present ? "texture " : "MISSING texture ") + texture + " at " + x + "," + y + " size " + width + "x" + height);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        drawn.add("text \"" + text + "\" at " + x + "," + y);
        return x + text.length() * 6;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add("text \"" + text.getString() + "\" centred at " + x + "," + y);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add("fill " + minX + "," + minY + " to " + maxX + "," + maxY + " colour " + Integer.toHexString(color));
    }
}
