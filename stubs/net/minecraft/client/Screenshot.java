// Stand-in for Minecraft's Screenshot: copies a render target's pixels into a NativeImage.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

/**
 * Copies the window's BufferedImage instead of reading back the GPU framebuffer as the game does.
 */
public class Screenshot {
    private Screenshot() {}

    public static NativeImage takeScreenshot(RenderTarget target) {
        BufferedImage src = target.getImage();
        int w = target.width, h = target.height;
        int[] argb = src.getRGB(0, 0, w, h, null, 0, w);
        NativeImage out = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) out.setPixelRGBA(x, y, NativeImage.fromArgb(argb[y * w + x]));
        }
        return out;
    }
}
