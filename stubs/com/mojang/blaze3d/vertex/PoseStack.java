// Stand-in for Minecraft's PoseStack: a stack of translations (the GUI only moves things in x and y).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new double[2]); }

    public void pushPose() { stack.push(stack.peek().clone()); }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    /** Depth only orders drawing in the game; the stand-in draws in call order. */
    public void translate(double x, double y, double z) {
        double[] t = stack.peek();
        t[0] += x; t[1] += y;
    }

    /** Host side: the current translation, read by GuiGraphics. */
    public double offsetX() { return stack.peek()[0]; }

    public double offsetY() { return stack.peek()[1]; }
}
