// Stand-in for Minecraft's NativeImage: a pixel buffer (ints packed 0xAABBGGRR, i.e. RGBA bytes) saved as PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored: the Java array always starts zeroed, whereas Minecraft's NativeImage
     * leaves its memory uninitialised when the flag is false.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bad image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getPixelRGBA(int x, int y) { return pixels()[index(x, y)]; }

    public void setPixelRGBA(int x, int y, int abgr) { pixels()[index(x, y)] = abgr; }

    public void writeToFile(Path path) throws IOException {
        int[] px = pixels();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] argb = new int[px.length];
        for (int i = 0; i < px.length; i++) argb[i] = toArgb(px[i]);
        img.setRGB(0, 0, width, height, argb, 0, width);
        if (path.getParent() != null) java.nio.file.Files.createDirectories(path.getParent());
        if (!ImageIO.write(img, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    @Override
    public void close() { pixels = null; }

    /** 0xAARRGGBB to this image's 0xAABBGGRR packing (and back: the swap is its own inverse). */
    public static int fromArgb(int argb) {
        return (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }

    public static int toArgb(int abgr) { return fromArgb(abgr); }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }
}
