// Stand-in for Minecraft's Window: the hidden GLFW window, 1280x720 pixels at GUI scale 2, plus held-key state.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private final long handle;
    private final int width = 1280;
    private final int height = 720;
    private final double guiScale = 2;
    private final Set<Integer> keysDown = new HashSet<>();

    public Window(long handle) { this.handle = handle; }

    public long getWindow() { return handle; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    /** Host side: which keys are held (read by Screen.hasShiftDown). */
    public boolean isKeyDown(int key) { return keysDown.contains(key); }

    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key); else keysDown.remove(key);
    }
}
