/*
 * Client-side screen for one guard stone zone. It shows the owner, the zone size and the trusted
 * players, lets the user invite or remove a typed player name, and toggles seven protection flags.
 * The constructor takes the zone's current state, and init lays the widgets out over a 512x439
 * texture. Each click sends its change at once through GuardStoneNetwork, either the typed name
 * with an action or the full flag set. The flag fields are the local copy that the toggles flip
 * and the labels read. forceEnglish switches every label between translation keys and fixed
 * English text, a border toggle drives GuardStoneZoneBorderRenderer, and a short yellow flash
 * marks the last toggled button.
 */
package dlr.delarosaplay.guardstone.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import dlr.delarosaplay.guardstone.client.GuardStoneZoneBorderRenderer;
import dlr.delarosaplay.guardstone.network.GuardStoneNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuardStoneZoneGuestsScreen extends Screen {

    /**
     * Position of the guard stone; it identifies the zone in every packet sent and in each
     * GuardStoneZoneBorderRenderer call.
     */
    private final BlockPos center;
    private final String ownerName;
    private final int radius;
    private final int zoneHeight;
    private final int depth;
    /**
     * Trusted player names, stored as the same list the caller passed; render walks it on each
     * call and shows at most 14 entries.
     */
    private final List<String> guests;

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("guardstone",
            "textures/gui/guardstone_gui.png");
    /**
     * Pixel size of the GUI texture; blit draws it 1:1, and init uses it to place and clamp the
     * panel.
     */
    private static final int TEX_WIDTH = 512;
    private static final int TEX_HEIGHT = 439;
    /**
     * Scale applied around the screen center in render and undone in the mouse handlers; at 1.0
     * both transforms leave coordinates unchanged, and the (int) casts on layout offsets keep them
     * whole pixels.
     */
    private static final float GUI_SCALE = 1.0F;

    /**
     * Computed in init from the screen size; every widget and label position is an offset from
     * these.
     */
    private int guiLeft;
    private int guiTop;
    private int leftPanelLeft;
    private int leftPanelRight;
    private int rightPanelLeft;
    private int rightPanelRight;
    private int panelsTop;

    /**
     * Local copy of the zone's protection flags, where true means the action is blocked; each
     * toggle flips one flag and sends all seven.
     */
    private boolean protectPlace;
    private boolean protectBreak;
    private boolean protectExplosions;
    private boolean protectPistons;
    private boolean protectContainers;
    private boolean protectItemFrames;
    private boolean protectCrops;

    private EditBox nameBox;

    private Button placeButton;
    private Button breakButton;
    private Button explosionsButton;

    private Button pistonsButton;
    private Button containersButton;
    private Button cropsButton;
    private Button entitiesButton;


    private Button showBordersButton;

    private Button inviteButton;
    private Button untrustButton;
    private Button closeButton;
    private Button languageButton;

    /**
     * Button that render covers with a yellow overlay for highlightTicks more render calls; set by
     * flashButton.
     */
    private Button highlightButton;
    private int highlightTicks;

    /**
     * When true, labels use fixed English text instead of translation keys; init does not reset
     * it, so it survives a resize.
     */
    private boolean forceEnglish;

    public GuardStoneZoneGuestsScreen(BlockPos center,
                                      String ownerName,
                                      int radius,
                                      int height,
                                      int depth,
                                      List<String> guests,
                                      boolean protectPlace,
                                      boolean protectBreak,
                                      boolean protectExplosions,
                                      boolean protectPistons,
                                      boolean protectContainers,
                                      boolean protectItemFrames,
                                      boolean protectCrops) {
        // The title key goes to Screen, but render draws its own header line from the same key
        // rather than relying on this.
        super(Component.translatable("gui.guardstone.zone.title"));
        this.center = center;
        this.ownerName = ownerName;
        this.radius = radius;
        this.zoneHeight = height;
        this.depth = depth;
        this.guests = guests;
        this.protectPlace = protectPlace;
        this.protectBreak = protectBreak;
        this.protectExplosions = protectExplosions;
        this.protectPistons = protectPistons;
        this.protectContainers = protectContainers;
        this.protectItemFrames = protectItemFrames;
        this.protectCrops = protectCrops;

        this.highlightButton = null;
        this.highlightTicks = 0;

        this.forceEnglish = false;
    }

    /**
     * Screen calls init when the screen opens and again on each resize, so all widgets are rebuilt
     * here while the flag and language fields keep their values.
     */
    @Override
    protected void init() {
        super.init();

        int guiCenterX = this.width / 2;
        int guiCenterY = this.height / 2;
        int halfWidth = TEX_WIDTH / 2;
        int halfHeight = TEX_HEIGHT / 2;
        halfWidth = (int) (halfWidth * GUI_SCALE);
        halfHeight = (int) (halfHeight * GUI_SCALE);
        // Centers the texture, then shifts it 6 right and 64 down; on a 640x480 screen, guiLeft =
        // 320 - 256 + 6 = 70 and guiTop = 240 - 219 + 64 = 85.
        guiLeft = guiCenterX - halfWidth + 6;
        guiTop = guiCenterY - halfHeight + 64;

        if (guiLeft < 0) guiLeft = 0;
        if (guiTop < 0) guiTop = 0;

        // Keeps the texture on screen: a screen narrower than the texture pins it to the left
        // edge, otherwise it is pulled back until its right edge meets the screen's.
        if (this.width < (int) (TEX_WIDTH * GUI_SCALE)) {
            guiLeft = 0;
        } else if (guiLeft + (int) (TEX_WIDTH * GUI_SCALE) > this.width) {
            guiLeft = this.width - (int) (TEX_WIDTH * GUI_SCALE);
        }

        // Same clamp vertically; in the 640x480 example 85 + 439 = 524 exceeds 480, so guiTop
        // becomes 480 - 439 = 41.
        if (this.height < (int) (TEX_HEIGHT * GUI_SCALE)) {
            guiTop = 0;
        } else if (guiTop + (int) (TEX_HEIGHT * GUI_SCALE) > this.height) {
            guiTop = this.height - (int) (TEX_HEIGHT * GUI_SCALE);
        }

        // The two panels split at the texture's middle with a 20 pixel gap: the left spans
        // guiLeft+24 to guiLeft+246, the right guiLeft+266 to guiLeft+488.
        this.leftPanelLeft = guiLeft + (int) (24 * GUI_SCALE);
        this.leftPanelRight = guiLeft + halfWidth - (int) (10 * GUI_SCALE);
        this.rightPanelLeft = guiLeft + halfWidth + (int) (10 * GUI_SCALE);
        this.rightPanelRight = guiLeft + (int) (TEX_WIDTH * GUI_SCALE) - (int) (24 * GUI_SCALE);

        this.panelsTop = guiTop + (int) (110 * GUI_SCALE);

        // Half of the left panel width left after a 40 pixel indent: (222 - 40) / 2 = 91 pixels.
        int nameBoxWidth = (this.leftPanelRight - this.leftPanelLeft - (int) (40 * GUI_SCALE)) / 2;
        this.nameBox = new EditBox(
                this.font,
                this.leftPanelLeft + (int) (40 * GUI_SCALE),
                this.panelsTop + (int) (34 * GUI_SCALE),
                nameBoxWidth,
                20,
                Component.translatable("gui.guardstone.zone.name_placeholder")
        );
        this.addRenderableWidget(this.nameBox);

        // Invite and remove both send the name box text; they differ only in the action and in
        // sitting 100 pixels apart.
        this.inviteButton = Button.builder(
                Component.translatable("gui.guardstone.zone.button.invite"),
                button -> sendUpdate(GuardStoneNetwork.Action.INVITE)
        ).pos(
                this.leftPanelLeft + (int) (42 * GUI_SCALE),
                this.panelsTop + (int) (70 * GUI_SCALE)
        ).size(
                (int) (80 * GUI_SCALE),
                20
        ).build();
        this.addRenderableWidget(this.inviteButton);

        this.untrustButton = Button.builder(
                Component.translatable("gui.guardstone.zone.button.untrust"),
                button -> sendUpdate(GuardStoneNetwork.Action.UNTRUST)
        ).pos(
                this.leftPanelLeft + (int) (142 * GUI_SCALE),
                this.panelsTop + (int) (70 * GUI_SCALE)
        ).size(
                (int) (80 * GUI_SCALE),
                20
        ).build();
        this.addRenderableWidget(this.untrustButton);

        // The toggle column starts 38 below the panel top and steps 26 pixels per button; the
        // border toggle at 188 leaves a wider gap.
        int buttonsBaseY = this.panelsTop + (int) (38 * GUI_SCALE);
        int buttonX = this.rightPanelLeft + (int) (18 * GUI_SCALE);

        int closeButtonX = buttonX + (int) (35 * GUI_SCALE);
        // Close sits below the toggle column at panelsTop + 268, 35 pixels right of the column.
        int closeButtonY = this.panelsTop + (int) (188 * GUI_SCALE) +80;

        this.closeButton = Button.builder(Component.translatable("gui.guardstone.button.close"), b -> onClose())
                .pos(closeButtonX, closeButtonY)
                .size((int) (90 * GUI_SCALE), 20)
                .build();
        this.addRenderableWidget(this.closeButton);

        // Each toggle runs the same sequence: flip its flag, send the full flag set, refresh the
        // labels, then flash itself. The flag changes locally first, so the label shows the new
        // state without any reply being read.
        this.placeButton = Button.builder(Component.empty(), b -> {
            this.protectPlace = !this.protectPlace;
            sendFlags();
            updateToggleLabels();
            updateShowBordersLabel();
            flashButton(this.placeButton);
        }).pos(buttonX, buttonsBaseY).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.placeButton);

        this.breakButton = Button.builder(Component.empty(), b -> {
            this.protectBreak = !this.protectBreak;
            sendFlags();
            updateToggleLabels();
            flashButton(this.breakButton);
        }).pos(buttonX, buttonsBaseY + (int) (26 * GUI_SCALE)).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.breakButton);

        this.explosionsButton = Button.builder(Component.empty(), b -> {
            this.protectExplosions = !this.protectExplosions;
            sendFlags();
            updateToggleLabels();
            flashButton(this.explosionsButton);
        }).pos(buttonX, buttonsBaseY + (int) (52 * GUI_SCALE)).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.explosionsButton);

        this.pistonsButton = Button.builder(Component.empty(), b -> {
            this.protectPistons = !this.protectPistons;
            sendFlags();
            updateToggleLabels();
            flashButton(this.pistonsButton);
        }).pos(buttonX, buttonsBaseY + (int) (78 * GUI_SCALE)).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.pistonsButton);

        this.containersButton = Button.builder(Component.empty(), b -> {
            this.protectContainers = !this.protectContainers;
            sendFlags();
            updateToggleLabels();
            flashButton(this.containersButton);
        }).pos(buttonX, buttonsBaseY + (int) (104 * GUI_SCALE)).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.containersButton);

        this.cropsButton = Button.builder(Component.empty(), b -> {
            this.protectCrops = !this.protectCrops;
            sendFlags();
            updateToggleLabels();
            flashButton(this.cropsButton);
        }).pos(buttonX, buttonsBaseY + (int) (130 * GUI_SCALE)).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.cropsButton);

        // Labelled with the entities key, but it flips protectItemFrames.
        this.entitiesButton = Button.builder(Component.empty(), b -> {
            this.protectItemFrames = !this.protectItemFrames;
            sendFlags();
            updateToggleLabels();
            flashButton(this.entitiesButton);
        }).pos(buttonX, buttonsBaseY + (int) (156 * GUI_SCALE)).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.entitiesButton);

        // Starts with the off label, which updateLanguageTexts at the end of init replaces. A
        // click reads the current state from GuardStoneZoneBorderRenderer rather than a local
        // field, so it inverts whatever the renderer reports for this center and passes the zone
        // dimensions along.
        this.showBordersButton = Button.builder(Component.translatable("gui.guardstone.zone.borders_off"), b -> {
            boolean currentlyOn = GuardStoneZoneBorderRenderer.isShowingFor(this.center);
            boolean newState = !currentlyOn;
            GuardStoneZoneBorderRenderer.setActiveZone(this.center, this.radius, this.zoneHeight, this.depth, newState);
            updateShowBordersLabel();
        }).pos(buttonX, buttonsBaseY + (int) (188 * GUI_SCALE)).size((int) (160 * GUI_SCALE), 22).build();
        this.addRenderableWidget(this.showBordersButton);

        // Placed 10 pixels inside the right panel's right edge and 80 below the texture top.
        int langButtonX = this.rightPanelRight - (int) (40 * GUI_SCALE) - (int) (10 * GUI_SCALE);
        int langButtonY = guiTop + (int) (80 * GUI_SCALE);
        this.languageButton = Button.builder(Component.literal("ES"), b -> {
            this.forceEnglish = !this.forceEnglish;
            updateLanguageTexts();
        }).pos(langButtonX, langButtonY).size((int) (40 * GUI_SCALE), 20).build();
        this.addRenderableWidget(this.languageButton);
        // The toggle buttons were built with empty text, so this call gives every button its first
        // label.
        updateLanguageTexts();
        this.setInitialFocus(this.nameBox);
    }

    /**
     * Sends whatever is in the name box, an empty string included, with the action for the stone
     * at center; it returns without sending if init has not built the box yet.
     */
    private void sendUpdate(GuardStoneNetwork.Action action) {
        if (this.nameBox == null) {
            return;
        }
        String name = this.nameBox.getValue();
        GuardStoneNetwork.sendUpdateTrusted(this.center, action, name);
    }

    /**
     * Always sends all seven flags in one packet, so the receiver gets the whole set rather than
     * the single change.
     */
    private void sendFlags() {
        GuardStoneNetwork.sendUpdateZoneFlags(
                this.center,
                this.protectPlace,
                this.protectBreak,
                this.protectExplosions,
                this.protectPistons,
                this.protectContainers,
                this.protectItemFrames,
                this.protectCrops
        );
    }

    /**
     * The null checks let this run before the buttons exist; the entities button shows
     * protectItemFrames.
     */
    private void updateToggleLabels() {
        if (this.placeButton != null) {
            this.placeButton.setMessage(buildProtectionLabel("gui.guardstone.zone.flag.build", this.protectPlace));
        }
        if (this.breakButton != null) {
            this.breakButton.setMessage(buildProtectionLabel("gui.guardstone.zone.flag.break", this.protectBreak));
        }
        if (this.explosionsButton != null) {
            this.explosionsButton.setMessage(buildProtectionLabel("gui.guardstone.zone.flag.explosions", this.protectExplosions));
        }
        if (this.pistonsButton != null) {
            this.pistonsButton.setMessage(buildProtectionLabel("gui.guardstone.zone.flag.pistons", this.protectPistons));
        }
        if (this.containersButton != null) {
            this.containersButton.setMessage(buildProtectionLabel("gui.guardstone.zone.flag.containers", this.protectContainers));
        }
        if (this.cropsButton != null) {
            this.cropsButton.setMessage(buildProtectionLabel("gui.guardstone.zone.flag.crops", this.protectCrops));
        }
        if (this.entitiesButton != null) {
            this.entitiesButton.setMessage(buildProtectionLabel("gui.guardstone.zone.flag.entities", this.protectItemFrames));
        }
    }

    /**
     * The state comes from GuardStoneZoneBorderRenderer, not from this screen, so the label
     * follows the renderer's state for this center.
     */
    private void updateShowBordersLabel() {
        if (this.showBordersButton == null) {
            return;
        }
        boolean on = GuardStoneZoneBorderRenderer.isShowingFor(this.center);
        if (this.forceEnglish) {
            this.showBordersButton.setMessage(Component.literal(on ? "Borders: ON" : "Borders: OFF"));
        } else {
            this.showBordersButton.setMessage(
                    Component.translatable(on ? "gui.guardstone.zone.borders_on" : "gui.guardstone.zone.borders_off")
            );
        }
    }

    /**
     * Starts a ten-call highlight; a new flash replaces any flash still running on another button.
     */
    private void flashButton(Button button) {
        this.highlightButton = button;
        this.highlightTicks = 10;
    }

    /**
     * With translations, the title and a coloured state go into the flag_format key. Otherwise the
     * key maps to an English title, and an unknown key is shown as the key itself. A true flag
     * reads BLOCKED in red and a false one ALLOWED in green; for example, the break key with true
     * gives "Break: BLOCKED".
     */
    private Component buildProtectionLabel(String baseTranslationKey, boolean protectedFlag) {
        if (!this.forceEnglish) {
            Component baseTitle = Component.translatable(baseTranslationKey);
            Component stateText = Component.translatable(
                    protectedFlag ? "gui.guardstone.zone.state_blocked" : "gui.guardstone.zone.state_allowed"
            ).withStyle(protectedFlag ? ChatFormatting.RED : ChatFormatting.GREEN);
            return Component.translatable("gui.guardstone.zone.flag_format", baseTitle, stateText);
        }

        String titleEn;
        switch (baseTranslationKey) {
            case "gui.guardstone.zone.flag.build": {
                titleEn = "Build";
                break;
            }
            case "gui.guardstone.zone.flag.break": {
                titleEn = "Break";
                break;
            }
            case "gui.guardstone.zone.flag.explosions": {
                titleEn = "Explosions";
                break;
            }
            case "gui.guardstone.zone.flag.pistons": {
                titleEn = "Pistons";
                break;
            }
            case "gui.guardstone.zone.flag.containers": {
                titleEn = "Containers";
                break;
            }
            case "gui.guardstone.zone.flag.crops": {
                titleEn = "Crops";
                break;
            }
            case "gui.guardstone.zone.flag.entities": {
                titleEn = "Entities/Frames";
                break;
            }
            default: {
                titleEn = baseTranslationKey;
                break;
            }
        }

        Component stateText = Component.literal(protectedFlag ? "BLOCKED" : "ALLOWED")
                .withStyle(protectedFlag ? ChatFormatting.RED : ChatFormatting.GREEN);

        return Component.literal(titleEn + ": ").append(stateText);
    }

    /**
     * The language button reads EN while forceEnglish is on and ES while it is off; the method
     * ends by refreshing the toggle and border labels, which also depend on forceEnglish.
     */
    private void updateLanguageTexts() {
        if (this.languageButton != null) {
            this.languageButton.setMessage(Component.literal(this.forceEnglish ? "EN" : "ES"));
        }
        if (this.inviteButton != null) {
            this.inviteButton.setMessage(
                    this.forceEnglish ? Component.literal("Invite") : Component.translatable("gui.guardstone.zone.button.invite")
            );
        }
        if (this.untrustButton != null) {
            this.untrustButton.setMessage(
                    this.forceEnglish ? Component.literal("Remove") : Component.translatable("gui.guardstone.zone.button.untrust")
            );
        }
        if (this.closeButton != null) {
            this.closeButton.setMessage(
                    this.forceEnglish ? Component.literal("Close") : Component.translatable("gui.guardstone.button.close")
            );
        }
        updateToggleLabels();
        updateShowBordersLabel();
    }

    /**
     * Draws the dimmed background, then the texture, widgets, text and finally the flash overlay
     * on top, all inside one pose push and pop scaled around the screen center.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTicks);

        PoseStack pose = guiGraphics.pose();
        pose.pushPose();

        float centerXf = this.width / 2.0f;
        float centerYf = this.height / 2.0f;
        // Translating, scaling and translating back scales around the screen center instead of the
        // origin; mouseClicked and mouseReleased apply the inverse.
        pose.translate(centerXf, centerYf, 0);
        pose.scale(GUI_SCALE, GUI_SCALE, 1.0f);
        pose.translate(-centerXf, -centerYf, 0);

        guiGraphics.blit(
                TEXTURE,
                guiLeft,
                guiTop,
                0.0F,
                0.0F,
                TEX_WIDTH,
                TEX_HEIGHT,
                TEX_WIDTH,
                TEX_HEIGHT
        );

        // Widgets are drawn after the texture so they sit on top of it.
        super.render(guiGraphics, mouseX, mouseY, partialTicks);

        // Header lines use the screen center, which is 6 pixels left of the texture center
        // whenever init does not clamp guiLeft.
        int centerX = this.width / 2;
        int headerTop = guiTop + 28;

        Component title = this.forceEnglish ? Component.literal("GuardStone Zone")
                : Component.translatable("gui.guardstone.zone.title");
        guiGraphics.drawCenteredString(this.font, title, centerX, headerTop, 0xFFFFFF);

        // A null or blank owner shows as "?".
        String ownerDisplay = (this.ownerName != null && !this.ownerName.isBlank()) ? this.ownerName : "?";
        Component ownerLine = this.forceEnglish ? Component.literal("Zone of: " + ownerDisplay)
                : Component.translatable("gui.guardstone.zone.header_owner", ownerDisplay);
        guiGraphics.drawCenteredString(this.font, ownerLine, centerX, headerTop + 12, 0xFFFFFF);

        Component sizeLine = this.forceEnglish ? Component.literal("Size: radius=" + this.radius + " height=" + this.zoneHeight + " depth=" + this.depth)
                : Component.translatable("gui.guardstone.zone.header_size", this.radius, this.zoneHeight, this.depth);
        guiGraphics.drawCenteredString(this.font, sizeLine, centerX, headerTop + 24, 0xAAAAAA);

        // The protections heading is centered over the first toggle, 12 pixels above it.
        if (this.placeButton != null) {
            int titleX = this.placeButton.getX() + this.placeButton.getWidth() / 2;
            int titleY = this.placeButton.getY() - 12;
            Component protectionsTitle = this.forceEnglish ? Component.literal("Protections")
                    : Component.translatable("gui.guardstone.zone.protections_title");
            guiGraphics.drawCenteredString(this.font, protectionsTitle, titleX, titleY, 0xFFFFFF);
        }

        Component nameLabel = this.forceEnglish ? Component.literal("Player name:")
                : Component.translatable("gui.guardstone.zone.name_label");
        guiGraphics.drawString(this.font, nameLabel, this.leftPanelLeft + (int) (40 * GUI_SCALE), this.panelsTop + (int) (22 * GUI_SCALE), 0xFFFFFF);

        int guestsTop = this.panelsTop + (int) (96 * GUI_SCALE);
        Component guestsLabel = this.forceEnglish ? Component.literal("Trusted players:")
                : Component.translatable("gui.guardstone.zone.guests_label");
        guiGraphics.drawString(this.font, guestsLabel, this.leftPanelLeft + (int) (24 * GUI_SCALE), guestsTop, 0xFFFFFF);

        // The list starts at guiTop + 220 and moves down 10 pixels per name; it stops once y
        // passes guiTop + 359, so at most 14 names show and the rest are cut without a marker.
        int y = guestsTop + (int) (14 * GUI_SCALE);
        for (int i = 0; i < this.guests.size(); i++) {
            String guest = this.guests.get(i);
            guiGraphics.drawString(this.font, "- " + guest, this.leftPanelLeft + (int) (8 * GUI_SCALE), y, 0xCCCCCC);
            y += 10;
            if (y > guiTop + TEX_HEIGHT - (int) (80 * GUI_SCALE)) {
                break;
            }
        }

        // The overlay extends 2 pixels past each button edge. Alpha is 64 plus 4 per remaining
        // tick: 104 right after a flash and 68 on the last call, over yellow 0xFFFF00. The counter
        // drops once per render call, so the flash lasts ten frames whatever the frame rate.
        if (this.highlightTicks > 0 && this.highlightButton != null) {
            int x = this.highlightButton.getX() - 2;
            int y1 = this.highlightButton.getY() - 2;
            int w = this.highlightButton.getWidth() + 4;
            int h = this.highlightButton.getHeight() + 4;
            int alpha = 64 + this.highlightTicks * 4;
            if (alpha > 128) {
                alpha = 128;
            }
            int color = (alpha << 24) | 0xFFFF00;
            guiGraphics.fill(x, y1, x + w, y1 + h, color);
            this.highlightTicks--;
        }

        // Must match the pushPose above, or later drawing would keep this scale.
        pose.popPose();
    }

    // The background is drawn once, before the texture, at the top of render; super.render must not draw it again
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {}

    /**
     * Maps the mouse from screen space into the scaled space used in render by dividing its offset
     * from center by GUI_SCALE, so clicks land on the widget drawn there; at 1.0 the point is
     * unchanged.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double centerX = this.width / 2.0;
        double centerY = this.height / 2.0;
        double guiX = centerX + (mouseX - centerX) / GUI_SCALE;
        double guiY = centerY + (mouseY - centerY) / GUI_SCALE;
        return super.mouseClicked(guiX, guiY, button);
    }

    /**
     * Uses the same mapping as mouseClicked, so press and release are tested in one coordinate
     * space.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        double centerX = this.width / 2.0;
        double centerY = this.height / 2.0;
        double guiX = centerX + (mouseX - centerX) / GUI_SCALE;
        double guiY = centerY + (mouseY - centerY) / GUI_SCALE;
        return super.mouseReleased(guiX, guiY, button);
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
