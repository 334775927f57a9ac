// Stand-in for Minecraft 1.21.1's PoseStack: a stack of 2D translations used by the stand-in GuiGraphics.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();
    private double x;
    private double y;

    public void pushPose() { stack.push(new double[] { x, y }); }

    public void popPose() {
        double[] top = stack.pop();
        x = top[0];
        y = top[1];
    }

    public void translate(double dx, double dy, double dz) {
        x += dx;
        y += dy;
    }

    public double offsetX() { return x; }

    public double offsetY() { return y; }
}
