// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Records what a frame submits instead of drawing it. */
public class SubmitNodeCollector {
    /** One submitted shape outline: its boxes in world coordinates. */
    public record ShapeOutline(List<AABB> boxes, RenderType renderType, int color, float lineWidth) {
    }

    private final Vec3 camera;
    private final List<ShapeOutline> shapeOutlines = new ArrayList<>();

    /** Poses are relative to the camera, so the camera is added back. */
    public SubmitNodeCollector(Vec3 camera) { this.camera = camera; }

    public List<ShapeOutline> shapeOutlines() { return shapeOutlines; }

    /** No depth buffer headless: the depth-test flag is accepted and not kept. */
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth, boolean depthTest) {
        PoseStack.Pose pose = poseStack.last();
        List<AABB> boxes = new ArrayList<>();
        for (AABB b : shape.toAabbs()) {
            Vec3 min = pose.transform(b.minX, b.minY, b.minZ).add(camera), max = pose.transform(b.maxX, b.maxY, b.maxZ).add(camera);
            boxes.add(new AABB(min.x, min.y, min.z, max.x, max.y, max.z));
        }
        shapeOutlines.add(new ShapeOutline(boxes, renderType, color, lineWidth));
    }
}
