// Stand-in for Minecraft's EditBox: a one-line text field, with its hint shown while empty.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() { return value; }

    /**
     * Keeps text of any length, unlike Minecraft, which cuts it to the maximum length.
     */
    public void setValue(String value) { this.value = value; }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = value.isEmpty() ? "(" + getMessage().getString() + ")" : value;
        graphics.drawn().add("edit box \"" + shown + "\"" + bounds());
    }
}
