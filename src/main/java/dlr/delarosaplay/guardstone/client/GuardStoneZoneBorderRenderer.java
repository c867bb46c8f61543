/*
 * Draws wireframe outlines of the guardstone zones that the client has switched on, at the render
 * stage after tripwire blocks. setActiveZone adds or drops a zone by its centre. Each frame,
 * onRenderLevel walks those zones, prunes any whose centre block is now air, and draws a
 * colour-coded box plus a horizontal slice at the camera's height. The zone map is static and is
 * read and pruned during rendering with no locking.
 */
package dlr.delarosaplay.guardstone.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dlr.delarosaplay.guardstone.GuardStone;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = GuardStone.MOD_ID, value = Dist.CLIENT)
public class GuardStoneZoneBorderRenderer {

    /**
     * Zones are keyed by centre block; enabling the same centre a second time replaces its stored
     * sizes.
     */
    private static final Map<BlockPos, ZoneData> ACTIVE_ZONES = new HashMap<>();

    /**
     * With enable false the centre is removed and the size arguments are ignored.
     */
    public static void setActiveZone(BlockPos center, int radius, int height, int depth, boolean enable) {
        if (enable) {
            ACTIVE_ZONES.put(center, new ZoneData(radius, height, depth));
        } else {
            ACTIVE_ZONES.remove(center);
        }
    }

    public static boolean isShowingFor(BlockPos center) {
        return ACTIVE_ZONES.containsKey(center);
    }

    private record ZoneData(int radius, int height, int depth) {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Cheap exits come first: there is nothing to draw, or this is a different render stage.
        if (ACTIVE_ZONES.isEmpty()) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        Camera camera = event.getCamera();
        double camX = camera.getPosition().x();
        double camY = camera.getPosition().y();
        double camZ = camera.getPosition().z();

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Moves into camera-relative world space, so block coordinates can be passed directly as
        // box corners.
        poseStack.translate(-camX, -camY, -camZ);

        VertexConsumer buffer = Minecraft.getInstance().renderBuffers().bufferSource().getBuffer(RenderType.lines());
        float alpha = 1.0f;

        // Explicit iterator so entries can be removed while iterating
        Iterator<Map.Entry<BlockPos, ZoneData>> iterator = ACTIVE_ZONES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, ZoneData> entry = iterator.next();
            BlockPos center = entry.getKey();
            ZoneData data = entry.getValue();

            // Remove if the center block is now empty
            if (level.isEmptyBlock(center)) {
                // A pruned zone stays hidden until setActiveZone enables it again.
                iterator.remove();
                continue;
            }

            int radius = data.radius();
            int height = data.height();
            int depth = data.depth();

            float r, g, b;
            // Colour bands are checked top-down by radius: for example, radius 20 fails the 16
            // test and matches 24, giving grey, and any radius above 64 is yellow.
            if (radius <= 16) { r = 1.0f; g = 0.5f; b = 0.0f; }
            else if (radius <= 24) { r = 0.7f; g = 0.7f; b = 0.7f; }
            else if (radius <= 32) { r = 1.0f; g = 0.9f; b = 0.2f; }
            else if (radius <= 40) { r = 0.3f; g = 0.7f; b = 1.0f; }
            else if (radius <= 64) { r = 0.9f; g = 0.3f; b = 0.9f; }
            else { r = 1.0f; g = 1.0f; b = 0.0f; }

            // The +1 on the max bounds reaches the far face of the last block, so radius 2 at x 10
            // spans x 8 to 13, five blocks wide.
            int minX = center.getX() - radius;
            int maxX = center.getX() + radius + 1;
            int minZ = center.getZ() - radius;
            int maxZ = center.getZ() + radius + 1;
            // The box runs from depth blocks below the centre to the top of the block height above
            // it; y 64 with depth 5 and height 10 gives 59 to 75.
            int minY = center.getY() - depth;
            int maxY = center.getY() + height + 1;

            // 12-edge wireframe box
            LevelRenderer.renderLineBox(poseStack, buffer, minX, minY, minZ, maxX, maxY, maxZ, r, g, b, alpha);

            // Horizontal slice at the camera's Y level, clamped to the box
            double sliceY = Math.max(minY, Math.min(maxY, camY));
            // A camera at y 80 over a box ending at 75 puts the slice on the top face.
            LevelRenderer.renderLineBox(poseStack, buffer, minX, sliceY, minZ, maxX, sliceY, maxZ, r, g, b, alpha);
        }

        // Pops the pose pushed above so the camera translation does not carry into later
        // rendering.
        poseStack.popPose();
    }
}
