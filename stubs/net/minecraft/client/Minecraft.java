// Stand-in for Minecraft's Minecraft client: the singleton holding the window, render target, font and open screen, plus host input.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public class Minecraft {
    private static final int GLFW_MOD_SHIFT = 1;
    private static final int KEY_LEFT_SHIFT = 340;
    private static volatile Minecraft instance;
    /** One hidden GLFW window (and its GL context) per process, shared by every client created. */
    private static long glWindow;

    public ClientLevel level;
    public LocalPlayer player;
    public ClientPacketListener connection;
    public final Font font;
    public final Options options;
    public final File gameDirectory;
    public Screen screen;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private double mouseX = -1, mouseY = -1;

    /** Opens the hidden window with a current OpenGL context; fails when there is no display. */
    public Minecraft(File gameDirectory) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        this.gameDirectory = gameDirectory;
        this.window = new Window(openGlWindow());
        this.mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
        this.font = new Font();
        this.options = new Options();
        instance = this;
    }

    private static synchronized long openGlWindow() {
        if (glWindow == 0) {
            GLFWErrorCallback.createPrint(System.err).set();
            if (!GLFW.glfwInit()) {
                throw new IllegalStateException("GLFW could not start: no display (run under `xvfb-run -a`, DISPLAY="
                        + System.getenv("DISPLAY") + ")");
            }
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            long handle = GLFW.glfwCreateWindow(1280, 720, "Minecraft stand-in", 0L, 0L);
            if (handle == 0L) throw new IllegalStateException("Could not open a GLFW window with an OpenGL context (run under `xvfb-run -a`)");
            glWindow = handle;
        }
        GLFW.glfwMakeContextCurrent(glWindow);
        GL.createCapabilities();
        return glWindow;
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    /** Closes the open screen (removed()) and opens the new one at the GUI size, or none. */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (old != null) old.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // ---- Host input, in GUI coordinates ----

    private void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (screen != null) screen.mouseMoved(x, y);
    }

    private void holdShift(boolean shift) { window.setKeyDown(KEY_LEFT_SHIFT, shift); }

    /** Press and release a mouse button; Shift is held during both. */
    public void click(double x, double y, int button, boolean shift) {
        if (screen == null) return;
        moveMouse(x, y);
        holdShift(shift);
        try {
            screen.mouseClicked(x, y, button);
            if (screen != null) screen.mouseReleased(x, y, button);
        } finally {
            holdShift(false);
        }
    }

    public void key(int keyCode, boolean shift) {
        if (screen == null) return;
        holdShift(shift);
        window.setKeyDown(keyCode, true);
        try {
            screen.keyPressed(keyCode, 0, shift ? GLFW_MOD_SHIFT : 0);
        } finally {
            window.setKeyDown(keyCode, false);
            holdShift(false);
        }
    }

    public void type(String text) {
        for (int i = 0; i < text.length() && screen != null; i++) screen.charTyped(text.charAt(i), 0);
    }

    public void scroll(double x, double y, double delta) {
        if (screen == null) return;
        moveMouse(x, y);
        screen.mouseScrolled(x, y, 0, delta);
    }

    /** Press button 0 at (x, y), drag by (dx, dy) and release there. */
    public void drag(double x, double y, double dx, double dy) {
        if (screen == null) return;
        moveMouse(x, y);
        screen.mouseClicked(x, y, 0);
        if (screen == null) return;
        moveMouse(x + dx, y + dy);
        screen.mouseDragged(x + dx, y + dy, 0, dx, dy);
        if (screen != null) screen.mouseReleased(x + dx, y + dy, 0);
    }

    public void tickScreen() {
        if (screen != null) screen.tick();
    }

    /** Clears the window to black and draws the open screen at the last mouse position. */
    public void renderFrame() {
        Graphics2D g2 = mainRenderTarget.getImage().createGraphics();
        g2.setColor(java.awt.Color.BLACK);
        g2.fillRect(0, 0, mainRenderTarget.width, mainRenderTarget.height);
        g2.dispose();
        GuiGraphics g = new GuiGraphics(this);
        if (screen != null) screen.render(g, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0f);
        g.flush();
    }

    /** Renders a frame and writes the window's pixels as a PNG. */
    public void saveScreenshot(File png) {
        renderFrame();
        try (NativeImage image = Screenshot.takeScreenshot(mainRenderTarget)) {
            image.writeToFile(png.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + png, e);
        }
    }
}
