package com.ralletia.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

/**
 * RAII guard that:
 *  1. Saves depth/blend state on construction, restores it on close.
 *  2. Can disable depth test and enable blend for UI drawing.
 *
 * Usage:
 *   try (RenderStateGuard guard = new RenderStateGuard()) {
 *       guard.cleanUI();
 *       renderer.drawPanel(...);
 *       // ... scissor, content, scrollbar ...
 *   }
 */
class RenderStateGuard implements AutoCloseable {

    private final boolean depthWas;
    private final boolean blendWas;

    /** Snapshot current GL state. */
    RenderStateGuard() {
        // Reads the state from GL directly, so this must run on the render thread with the context
        // current.
        depthWas = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        blendWas = GL11.glIsEnabled(GL11.GL_BLEND);
    }

    /**
     * Sets the GL state needed for UI rendering:
     *  - Depth test OFF
     *  - Blend ON with the default blend function
     */
    void cleanUI() {
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    @Override
    public void close() {
        // Both flags are set back explicitly, even when the body threw. The state after close
        // matches the snapshot taken at construction.
        if (depthWas) RenderSystem.enableDepthTest();
        else          RenderSystem.disableDepthTest();

        if (blendWas) RenderSystem.enableBlend();
        else          RenderSystem.disableBlend();
    }
}
