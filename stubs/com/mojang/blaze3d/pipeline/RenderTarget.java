// Stand-in for Minecraft's RenderTarget: the window's colour buffer, held as an ARGB BufferedImage.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    public final int width;
    public final int height;
    private final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Host side: the pixels GuiGraphics paints into. */
    public BufferedImage getImage() { return image; }
}
