// Stand-in for Minecraft's GuiGraphics: paints into the window's BufferedImage with Java2D at the GUI scale.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's GuiGraphics, which batches vertices for the GPU, each drawing call here paints
 * straight into the main render target's image with Java2D at the GUI scale. Only tooltips wait
 * for flush().
 */
public class GuiGraphics {
    private static final Map<String, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();

    private final Minecraft minecraft;
    private final Graphics2D g;
    private final double scale;
    private final int guiWidth, guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<Runnable> deferred = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
        RenderTarget target = minecraft.getMainRenderTarget();
        this.g = target.getImage().createGraphics();
        this.scale = minecraft.getWindow().getGuiScale();
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    public PoseStack pose() { return pose; }

    /** Sets device clip and a GUI-unit transform; posed = apply the pose translation and scissor. */
    private Graphics2D prepare(boolean posed) {
        g.setTransform(new AffineTransform());
        g.setClip(posed ? scissors.peek() : null);
        g.scale(scale, scale);
        // Only the pose's x and y offsets reach the drawing, whereas the game applies the whole
        // pose matrix to everything drawn.
        if (posed) g.translate(pose.offsetX(), pose.offsetY());
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        fillRect(prepare(true), x1, y1, x2, y2, argb);
    }

    private static void fillRect(Graphics2D g, int x1, int y1, int x2, int y2, int argb) {
        int l = Math.min(x1, x2), r = Math.max(x1, x2), t = Math.min(y1, y2), b = Math.max(y1, y2);
        if (l == r || t == b || (argb >>> 24) == 0) return;
        g.setColor(new Color(argb, true));
        g.fill(new Rectangle2D.Double(l, t, r - l, b - t));
    }

    public void renderOutline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return x;
        Graphics2D gr = prepare(true);
        if (dropShadow) font.paint(gr, text, x + 1, y + 1, shadowOf(color));
        font.paint(gr, text, x, y, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    private static int shadowOf(int color) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        return (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
    }

    /** An item as a 16x16 square coloured from its id, with the initial of its name. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        float hue = (id.hashCode() & 0x7FFFFFFF) % 360 / 360f;
        int face = Color.HSBtoRGB(hue, 0.6f, 0.85f) | 0xFF000000;
        int edge = Color.HSBtoRGB(hue, 0.7f, 0.45f) | 0xFF000000;
        fill(x, y, x + 16, y + 16, edge);
        fill(x + 1, y + 1, x + 15, y + 15, face);
        String name = stack.getHoverName().getString().strip();
        String initial = name.isEmpty() ? "?" : new String(Character.toChars(Character.toUpperCase(name.codePointAt(0))));
        // Raised when a count will be drawn below it, so the two stay readable.
        drawString(minecraft.font, initial, x + 5, stack.getCount() > 1 ? y + 2 : y + 4, 0xFFFFFFFF, true);
    }

    /** The stack count (when above 1) at the bottom right of the item square. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty() || stack.getCount() <= 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    /** Tooltips are queued and drawn above everything else by flush(). */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        if (text == null) return;
        String s = text.getString();
        int mx = (int) Math.round(mouseX + pose.offsetX()), my = (int) Math.round(mouseY + pose.offsetY());
        deferred.add(() -> {
            int w = font.width(s), h = 8;
            int x = mx + 12, y = my - 12;
            if (x + w + 4 > guiWidth) x = Math.max(4, mx - 16 - w);
            y = Math.max(4, Math.min(y, guiHeight - h - 4));
            Graphics2D gr = prepare(false);
            fillRect(gr, x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
            fillRect(gr, x - 4, y - 3, x + w + 4, y + h + 3, 0xF0100010);
            fillRect(gr, x - 3, y - 3, x + w + 3, y - 2, 0x505000FF);
            fillRect(gr, x - 3, y + h + 2, x + w + 3, y + h + 3, 0x5028007F);
            fillRect(gr, x - 3, y - 2, x - 2, y + h + 2, 0x505000FF);
            fillRect(gr, x + w + 2, y - 2, x + w + 3, y + h + 2, 0x505000FF);
            font.paint(gr, s, x + 1, y + 1, shadowOf(0xFFFFFFFF));
            font.paint(gr, s, x, y, 0xFFFFFFFF);
        });
    }

    /** Draws the region (u, v, w, h) of a class-path texture assets/NS/PATH that is texW x texH units big; nothing if absent. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // Images come from the class path, not resource packs. Each path is loaded once and
        // cached, failed loads included, so a later reload does not pick up a changed or added
        // file.
        BufferedImage img = TEXTURES.computeIfAbsent("assets/" + texture.getNamespace() + "/" + texture.getPath(), GuiGraphics::load).orElse(null);
        // A missing texture draws nothing here, whereas the game draws its missing-texture pattern
        // in its place.
        if (img == null || width <= 0 || height <= 0) return;
        double fx = img.getWidth() / (double) textureWidth, fy = img.getHeight() / (double) textureHeight;
        int sx1 = (int) Math.round(u * fx), sy1 = (int) Math.round(v * fy);
        int sx2 = (int) Math.round((u + width) * fx), sy2 = (int) Math.round((v + height) * fy);
        prepare(true).drawImage(img, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
    }

    private static Optional<BufferedImage> load(String path) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = GuiGraphics.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /** Clips later drawing to the rectangle (in posed GUI units), intersected with any enclosing scissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        double ox = pose.offsetX(), oy = pose.offsetY();
        int l = (int) Math.round((Math.min(x1, x2) + ox) * scale), t = (int) Math.round((Math.min(y1, y2) + oy) * scale);
        int r = (int) Math.round((Math.max(x1, x2) + ox) * scale), b = (int) Math.round((Math.max(y1, y2) + oy) * scale);
        Rectangle rect = new Rectangle(l, t, r - l, b - t);
        Rectangle outer = scissors.peek();
        if (outer != null) {
            rect = rect.intersection(outer);
            if (rect.isEmpty()) rect = new Rectangle(l, t, 0, 0);
        }
        scissors.push(rect);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    /** Draws what was queued (tooltips); everything else is already in the render target. */
    public void flush() {
        List<Runnable> queued = new ArrayList<>(deferred);
        deferred.clear();
        queued.forEach(Runnable::run);
    }
}
