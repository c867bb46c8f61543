/*
 * Shows an admin form with four numeric settings and three on/off toggles, pre-filled from the
 * values passed to the constructor, and sends the edited values to the server when saved. init
 * builds the input boxes and buttons in fixed rows, and each toggle button flips its own boolean
 * and then rewrites its label. render draws the title and the labels for the four numeric rows
 * beside the boxes. Save parses each box, falls back to the constructor value on bad input, clamps
 * the result, sends everything through GuardStoneNetwork and closes the screen. Cancel only
 * closes, so nothing is sent.
 */
package dlr.delarosaplay.guardstone.client.screen;

import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client-side configuration for admin settings (radius, height, depth,
 * max stones) plus server-wide toggles such as whether
 * GuardStones can still be crafted.
 */
public class GuardStoneAdminConfigScreen extends Screen {

    /**
     * The constructor values are kept unchanged so that onSave can fall back to them when a box
     * holds text that is not a whole number.
     */
    private final int initialRadius;
    private final int initialHeight;
    private final int initialDepth;
    private final int initialMaxStones;
    private final boolean initialCraftingEnabled;
    private final boolean initialDestroyOnBreak;
    private final boolean initialJourneymapOverlaysEnabled;

    private EditBox radiusBox;
    private EditBox heightBox;
    private EditBox depthBox;
    private EditBox maxStonesBox;
    private Button craftingButton;
    /**
     * Working copy of the crafting toggle. It starts equal to the initial value, is flipped by its
     * button and is the value sent on save; the other two toggle booleans work the same way.
     */
    private boolean craftingEnabled;
    private Button destroyOnBreakButton;
    private boolean destroyOnBreakEnabled;
    private Button journeymapOverlaysButton;
    private boolean journeymapOverlaysEnabled;

    public GuardStoneAdminConfigScreen(int radius,
                                       int height,
                                       int depth,
                                       int maxStones,
                                       boolean craftingEnabled,
                                       boolean destroyOnBreak,
                                       boolean journeymapOverlaysEnabled) {
        super(Component.translatable("gui.guardstone.admin.title"));
        this.initialRadius = radius;
        this.initialHeight = height;
        this.initialDepth = depth;
        this.initialMaxStones = maxStones;
        this.initialCraftingEnabled = craftingEnabled;
        // The toggle state is seeded here, before init runs, so the first label drawn shows the
        // server's current value.
        this.craftingEnabled = craftingEnabled;
        this.initialDestroyOnBreak = destroyOnBreak;
        this.destroyOnBreakEnabled = destroyOnBreak;
        this.initialJourneymapOverlaysEnabled = journeymapOverlaysEnabled;
        this.journeymapOverlaysEnabled = journeymapOverlaysEnabled;
    }

    @Override
    protected void init() {
        super.init();

        // Layout example: a 320 by 240 screen gives centerX 160, boxes at x 180 and startY 80. The
        // rows then sit at y 80, 104, 128 and so on, with save and cancel at 80 + 24 * 7 = 248.
        int centerX = this.width / 2;
        int startY = this.height / 4 + 20;
        int boxX = centerX + 20;
        int boxWidth = 80;
        int rowHeight = 24;

        // Radius
        radiusBox = new EditBox(this.font, boxX, startY, boxWidth, 20,
                Component.translatable("gui.guardstone.admin.radius_placeholder"));
        // Pre-fills the box with the current value, so saving without editing sends the same
        // number back.
        radiusBox.setValue(Integer.toString(initialRadius));
        this.addRenderableWidget(radiusBox);

        // Height
        heightBox = new EditBox(this.font, boxX, startY + rowHeight, boxWidth, 20,
                Component.translatable("gui.guardstone.admin.height_placeholder"));
        heightBox.setValue(Integer.toString(initialHeight));
        this.addRenderableWidget(heightBox);

        // Depth
        depthBox = new EditBox(this.font, boxX, startY + rowHeight * 2, boxWidth, 20,
                Component.translatable("gui.guardstone.admin.depth_placeholder"));
        depthBox.setValue(Integer.toString(initialDepth));
        this.addRenderableWidget(depthBox);

        // Max stones
        maxStonesBox = new EditBox(this.font, boxX, startY + rowHeight * 3, boxWidth, 20,
                Component.translatable("gui.guardstone.admin.maxstones_placeholder"));
        maxStonesBox.setValue(Integer.toString(initialMaxStones));
        this.addRenderableWidget(maxStonesBox);

        // Crafting toggle button
        craftingButton = Button.builder(Component.empty(), b -> {
            craftingEnabled = !craftingEnabled;
            updateCraftingLabel();
        })
        .pos(centerX - 80, startY + rowHeight * 4)
        .size(160, 20)
        .build();
        this.addRenderableWidget(craftingButton);
        updateCraftingLabel();

        // Destroy on break toggle button
        destroyOnBreakButton = Button.builder(Component.empty(), b -> {
            destroyOnBreakEnabled = !destroyOnBreakEnabled;
            updateDestroyOnBreakLabel();
        })
        .pos(centerX - 80, startY + rowHeight * 5)
        .size(160, 20)
        .build();
        this.addRenderableWidget(destroyOnBreakButton);
        updateDestroyOnBreakLabel();

        // JourneyMap overlays toggle button
        journeymapOverlaysButton = Button.builder(Component.empty(), b -> {
            journeymapOverlaysEnabled = !journeymapOverlaysEnabled;
            updateJourneymapOverlaysLabel();
        })
        .pos(centerX - 80, startY + rowHeight * 6)
        .size(160, 20)
        .build();
        this.addRenderableWidget(journeymapOverlaysButton);
        updateJourneymapOverlaysLabel();

        // Save / Cancel buttons
        Button saveButton = Button.builder(Component.translatable("gui.guardstone.button.save"), b -> onSave())
                .pos(centerX - 80, startY + rowHeight * 7)
                .size(70, 20)
                .build();
        this.addRenderableWidget(saveButton);

        Button cancelButton = Button.builder(Component.translatable("gui.guardstone.button.cancel"), b -> onClose())
                .pos(centerX + 10, startY + rowHeight * 7)
                .size(70, 20)
                .build();
        this.addRenderableWidget(cancelButton);

        // Puts keyboard focus on the radius box when the screen opens.
        setInitialFocus(radiusBox);
    }

    private void updateCraftingLabel() {
        // The null check skips the update if it is called before init has created the button.
        if (craftingButton != null) {
            // The ON/OFF state is a nested translatable component passed as an argument to the
            // button's format key.
            String stateKey = craftingEnabled ? "gui.guardstone.admin.crafting_on" : "gui.guardstone.admin.crafting_off";
            craftingButton.setMessage(Component.translatable("gui.guardstone.admin.crafting_button",
                    Component.translatable(stateKey)));
        }
    }

    private void updateDestroyOnBreakLabel() {
        if (destroyOnBreakButton != null) {
            // Unlike the crafting label, this label is a fixed literal string, so it is not
            // translated.
            String stateText = destroyOnBreakEnabled ? "ON" : "OFF";
            destroyOnBreakButton.setMessage(
                    Component.literal("Destruir piedra al romperla: " + stateText)
            );
        }
    }

    private void updateJourneymapOverlaysLabel() {
        if (journeymapOverlaysButton != null) {
            String stateText = journeymapOverlaysEnabled ? "ON" : "OFF";
            journeymapOverlaysButton.setMessage(
                    Component.literal("JourneyMap overlays: " + stateText)
            );
        }
    }

    private void onSave() {
        // Each value comes from its box, or from its initial value if the text cannot be parsed.
        int radius = parseInt(radiusBox, initialRadius);
        int height = parseInt(heightBox, initialHeight);
        int depth = parseInt(depthBox, initialDepth);
        int maxStones = parseInt(maxStonesBox, initialMaxStones);

        // Clamp to reasonable ranges
        radius = clamp(radius, 1, 1024);
        height = clamp(height, 1, 2048);
        depth = clamp(depth, 1, 2048);
        maxStones = clamp(maxStones, 0, 10_000);

        // All seven values are sent in one message, then the screen closes. Cancel goes straight
        // to onClose and never reaches this call.
        GuardStoneNetwork.sendUpdateAdminSettings(radius, height, depth, maxStones, craftingEnabled, destroyOnBreakEnabled, journeymapOverlaysEnabled);
        onClose();
    }

    /**
     * A null box means init has not run, so the fallback is returned. Trimming accepts " 12 " as
     * 12. Empty text, letters, decimals or numbers beyond the int range throw
     * NumberFormatException and return the fallback.
     */
    private int parseInt(EditBox box, int fallback) {
        if (box == null) {
            return fallback;
        }
        String raw = box.getValue();
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Both bounds are inclusive, and min must not exceed max for the result to fall inside the
     * range.
     */
    private int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The superclass call draws the widgets first, so the strings below are drawn on top of
        // them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.width / 2;
        // Labels use their own base of height/4 + 8 plus 4 per row, while the boxes use height/4 +
        // 20. Changing rowHeight or either offset here also requires the matching change in init
        // to keep labels beside their boxes.
        int startY = this.height / 4 + 8;
        int labelX = centerX - 100;
        int rowHeight = 24;

        guiGraphics.drawCenteredString(this.font, this.title, centerX, startY - 20, 0xFFFFFF);

        guiGraphics.drawString(this.font, Component.translatable("gui.guardstone.admin.radius_label"), labelX, startY + 4, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("gui.guardstone.admin.height_label"), labelX, startY + rowHeight + 4, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("gui.guardstone.admin.depth_label"), labelX, startY + rowHeight * 2 + 4, 0xFFFFFF);
        guiGraphics.drawString(this.font, Component.translatable("gui.guardstone.admin.maxstones_label"), labelX, startY + rowHeight * 3 + 4, 0xFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the form is open instead of pausing it.
        return false;
    }
}
