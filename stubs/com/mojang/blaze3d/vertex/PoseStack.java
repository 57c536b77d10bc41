// Stand-in for Minecraft's PoseStack: a stack of translations (only translation is used by the GUI).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new double[3]); }

    public void pushPose() { stack.push(stack.peek().clone()); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        double[] t = stack.peek();
        t[0] += x; t[1] += y; t[2] += z;
    }

    public void translate(float x, float y, float z) { translate((double) x, (double) y, (double) z); }

    /** Host side: the current translation, read by GuiGraphics. */
    public double offsetX() { return stack.peek()[0]; }

    public double offsetY() { return stack.peek()[1]; }

    public double offsetZ() { return stack.peek()[2]; }
}
