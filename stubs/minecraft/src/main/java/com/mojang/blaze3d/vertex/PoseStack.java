// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the pose stack, keeping only 2D translation and scale so drawn text gets a screen position.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Quaternionf;

public final class PoseStack {
    private final ArrayDeque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {1F, 1F, 0F, 0F};

    public void pushPose() {
        stack.push(pose.clone());
    }

    public void popPose() {
        pose = stack.pop();
    }

    public void translate(float x, float y, float z) {
        pose[2] += pose[0] * x;
        pose[3] += pose[1] * y;
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        pose[0] *= x;
        pose[1] *= y;
    }

    /** Rotations are not followed: no rendering happens. */
    public void mulPose(Quaternionf rotation) {
    }

    /** Host: where a design point lands on screen. */
    public float[] apply(float x, float y) {
        return new float[]{pose[2] + pose[0] * x, pose[3] + pose[1] * y};
    }

    /** Host: the number of poses pushed and not popped. */
    public int depth() {
        return stack.size();
    }
}
