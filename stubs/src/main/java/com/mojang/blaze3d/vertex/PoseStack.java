// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.world.phys.Vec3;

/** Stack of translate-and-scale transforms (the mod neither rotates nor shears). */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(0, 0, 0, 1, 1, 1)); }

    public record Pose(double x, double y, double z, double scaleX, double scaleY, double scaleZ) {
        public Vec3 transform(double px, double py, double pz) { return new Vec3(x + scaleX * px, y + scaleY * py, z + scaleZ * pz); }
    }

    public Pose last() { return poses.peek(); }

    public void pushPose() { poses.push(last()); }

    public void popPose() { poses.pop(); }

    public void translate(double x, double y, double z) {
        Pose p = poses.pop();
        Vec3 o = p.transform(x, y, z);
        poses.push(new Pose(o.x, o.y, o.z, p.scaleX, p.scaleY, p.scaleZ));
    }

    public void scale(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x, p.y, p.z, p.scaleX * x, p.scaleY * y, p.scaleZ * z));
    }
}
