// Stand-in for Minecraft's client: the local player, its level, the open screen and the render buffers.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    // The window's size in GUI units: 1920x1080 at GUI scale 2
    public static final int GUI_WIDTH = 960;
    public static final int GUI_HEIGHT = 540;
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static Minecraft getInstance() { return INSTANCE; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public RenderBuffers renderBuffers() { return renderBuffers; }
}
