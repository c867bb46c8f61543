// Stand-in for Minecraft's AbstractWidget: a labelled rectangle on a screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Component getMessage() { return message; }

    public void setMessage(Component message) { this.message = message; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks regardless of button or position, unlike Minecraft, which first checks the widget
        // is active, visible and under the mouse.
        onClick();
        return true;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }

    protected void onClick() {}

    public abstract void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected String bounds() { return " at " + x + "," + y + " size " + width + "x" + height; }
}
