/*
 * Writes a recipe tree to the game directory's smart_crafter_recipes folder, as a PNG image or a
 * plain-text listing. Two PNG paths capture the live framebuffer. They repaint the screen with one
 * horizontal slice of the layout at a time, take a screenshot, and copy it at window-pixel scale
 * into one NativeImage. beginPNGFromScreen stores such a job in the screenExport fields, and
 * renderNextPNGExportFrame must then be called once per frame until it returns true;
 * exportPNGFromScreen runs every slice in a single call. The AWT path redraws the layout lines
 * with shapes and letter tokens in place of item icons, while the TXT path walks the node tree
 * recursively. Every path names its file from the root item through sanitizeFileName.
 */
package com.ralletia.screen;

import com.mojang.blaze3d.platform.NativeImage;
import com.ralletia.RalleTiaMod;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Exports the recipe tree as PNG or TXT. PNG export either captures the
 * rendered screen slice by slice into a {@link NativeImage} (synchronously or
 * one slice per frame for large trees) or redraws the tree with Java AWT.
 */
class RecipeTreeExporter {

    /**
     * Upper bound on export width and height. The screen paths test it against the GUI-unit size
     * before window scaling, and the AWT path tests it against its pixel canvas.
     */
    private static final int MAX_IMAGE_DIM = 16384;
    /**
     * Packed ARGB form of PANEL_COLOR with full alpha, for GuiGraphics.fill, which takes an int
     * colour.
     */
    private static final int PANEL_COLOR_ARGB = 0xFF1E1E2E;

    private static final Color PANEL_COLOR = new Color(0x1E1E2E);
    private static final Color SECTION_COLOR = new Color(0x89B4FA);
    private static final Color TEXT_COLOR = new Color(0xCDD6F4);
    private static final Color MUTED_TEXT_COLOR = new Color(0xA6ADC8);
    private static final Color BOX_COLOR = new Color(0x2A2A3A);
    private static final Color SLOT_COLOR = new Color(0x1A1A2A);
    private static final Color OUTLINE_COLOR = new Color(0x5A5A6A);
    /**
     * Alpha 120 of 255 makes the tree connectors partly transparent over the panel.
     */
    private static final Color CONNECTOR_COLOR = new Color(255, 255, 255, 120);

    private static final int MARGIN = 24;
    /**
     * Side of the square item token in AWT pixels; drawConnectors uses half of it to reach a
     * token's vertical centre.
     */
    private static final int TOKEN_SIZE = 22;

    private static final Font HEADER_FONT = new Font("Monospaced", Font.BOLD, 15);
    private static final Font TEXT_FONT = new Font("Monospaced", Font.PLAIN, 15);
    private static final Font SMALL_FONT = new Font("Monospaced", Font.PLAIN, 13);
    private static final Font TOKEN_FONT = new Font("Monospaced", Font.BOLD, 12);

    /**
     * Empty until beginPNGFromScreen stores an immutable snapshot of the caller's lines.
     */
    private List<LayoutLine> screenExportLines = List.of();
    private RecipeTreeBuilder.RecipeNode screenExportRoot;
    /**
     * Non-null only while a frame-by-frame export is running; renderNextPNGExportFrame ends at
     * once when it is null.
     */
    private NativeImage screenExportImage;
    private int screenExportContentH;
    private int screenExportPw;
    /**
     * GUI-unit export size: pw + 8 wide and contentH + 16 tall, which leaves 8 units above and 8
     * below the content.
     */
    private int screenExportW;
    private int screenExportH;
    /**
     * Final image size in window pixels, that is, the GUI size times the window-to-GUI scale.
     */
    private int screenExportFinalW;
    private int screenExportFinalH;
    /**
     * GUI y of the top of the next slice to render; it advances by screenExportSliceGuiH each
     * frame.
     */
    private int screenExportSliceY;
    private int screenExportSliceGuiH;
    /**
     * First pixel column of the screenshot that is copied, the scaled left edge of the panel
     * strip.
     */
    private int screenExportCropX;
    private double screenExportScaleY;

    /**
     * Closes any earlier job's image before starting, so a repeated call releases that native
     * memory. Each early return leaves screenExportImage null, so the next frame call reports
     * completion without doing anything.
     */
    void beginPNGFromScreen(Minecraft mc, List<LayoutLine> lines, int contentH, int pw,
                            RecipeTreeBuilder.RecipeNode rootNode, int screenW, int screenH) {
        closeScreenExportImage();
        if (mc == null || rootNode == null || rootNode.stack.isEmpty()) return;

        screenExportLines = List.copyOf(lines);
        screenExportRoot = rootNode;
        screenExportContentH = contentH;
        screenExportPw = pw;
        screenExportW = pw + 8;
        screenExportH = contentH + 16;
        if (screenExportW <= 0 || screenExportH <= 0
                || screenExportW > MAX_IMAGE_DIM || screenExportH > MAX_IMAGE_DIM) return;

        // Window pixels per GUI unit. Math.max guards against a zero GUI size; for example, a
        // 1920-pixel window over a 480-unit GUI gives 4, so pw 300 exports 308 units as 1232
        // pixels.
        double scaleX = (double) mc.getWindow().getWidth() / Math.max(1, screenW);
        screenExportScaleY = (double) mc.getWindow().getHeight() / Math.max(1, screenH);
        screenExportFinalW = Math.max(1, (int) Math.round(screenExportW * scaleX));
        screenExportFinalH = Math.max(1, (int) Math.round(screenExportH * screenExportScaleY));
        screenExportImage = new NativeImage(screenExportFinalW, screenExportFinalH, false);
        screenExportSliceY = 0;
        // Each slice is half the screen height, capped at the export height and at least 1. With
        // screenH 270 and an export 416 tall, slices start at 0, 135, 270 and 405, which takes
        // four frames; the last one is 11 tall.
        screenExportSliceGuiH = Math.max(1, Math.min(screenH / 2, screenExportH));
        // MARGIN + 2 is 26, the same value as px - 4 in the render step, so the crop starts at the
        // panel strip's left edge.
        screenExportCropX = Math.max(0, (int) Math.round((MARGIN + 2) * scaleX));
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("Exporting PNG..."), false);
        }
    }

    /**
     * Renders one slice of the PNG export. Returns {@code true} when all
     * slices are complete and the PNG has been written to disk.
     */
    boolean renderNextPNGExportFrame(Minecraft mc, net.minecraft.client.gui.Font font,
                                     GuiGraphics g, int screenW, int screenH) {
        // Returning true with no job active tells the caller to stop calling.
        if (mc == null || mc.getMainRenderTarget() == null
                || screenExportImage == null || screenExportRoot == null) {
            return true;
        }
        try {
            // The last slice is cut to the rows that remain, for example 416 - 405 = 11.
            int currentGuiH = Math.min(screenExportSliceGuiH, screenExportH - screenExportSliceY);
            int px = MARGIN + 6;
            RecipeTreeRenderer renderer = new RecipeTreeRenderer();

            try (RenderStateGuard guard = new RenderStateGuard()) {
                guard.cleanUI();
                // The whole screen is painted the panel colour first, so anything left from the
                // game screen cannot show in the screenshot.
                g.fill(0, 0, screenW, screenH, PANEL_COLOR_ARGB);
                g.fill(px - 4, 0, px + screenExportPw + 4, screenH, PANEL_COLOR_ARGB);
                // Only lines near this slice, plus their tree ancestors, are handed to the
                // renderer.
                List<LayoutLine> visibleLines = visibleLinesForSlice(
                        screenExportLines, screenExportSliceY, currentGuiH, screenExportContentH);
                // The scissor ends at the slice height, so content below this slice is not drawn
                // onto the screenshot rows that are copied.
                g.enableScissor(px - 4, 0, px + screenExportPw + 4, currentGuiH);
                // The offset 8 - sliceY shifts export row sliceY to screen row 0; the 8 matches
                // the top padding in screenExportH. For example, at sliceY 135 a line at content y
                // 127 is drawn at screen y 0.
                renderer.drawContent(g, font, visibleLines, px, screenExportPw,
                        8 - screenExportSliceY, screenExportContentH, screenExportRoot, false);
                g.disableScissor();
            }
            // Flushes queued GUI draws to the render target before the screenshot reads it back.
            g.flush();

            // The slice is a new NativeImage copied from the main render target, and it is closed
            // right after its rows are copied.
            NativeImage slice = Screenshot.takeScreenshot(mc.getMainRenderTarget());
            copySliceIntoFinal(slice, currentGuiH);
            slice.close();

            // Returning false asks for another frame; the PNG is written only after the last
            // slice.
            screenExportSliceY += screenExportSliceGuiH;
            if (screenExportSliceY < screenExportH) return false;
            writeScreenExport(mc);
            return true;
        } catch (OutOfMemoryError e) {
            RalleTiaMod.LOGGER.error("Out of memory during PNG export", e);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("Out of memory during export"), false);
            }
            closeScreenExportImage();
            return true;
        } catch (Exception e) {
            RalleTiaMod.LOGGER.error("PNG export failed", e);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("PNG export failed: " + e.getMessage()), false);
            }
            closeScreenExportImage();
            return true;
        }
    }

    /**
     * Copies the rows of one screenshot into the final image. dstY is the slice's GUI y times the
     * vertical scale. copyH is the smallest of the screenshot height, the final-image rows left
     * below dstY, and the slice's scaled height. For example, with scale 4 and the 11-unit slice
     * at 405, dstY is 1620, 1664 - 1620 = 44 rows remain, and 44 rows are copied. Rows are read
     * from the top of the screenshot because each slice is drawn from screen row 0.
     */
    private void copySliceIntoFinal(NativeImage slice, int currentGuiH) {
        int dstY = Math.max(0, (int) Math.round(screenExportSliceY * screenExportScaleY));
        int copyH = Math.min(
                Math.min(slice.getHeight(), screenExportFinalH - dstY),
                Math.max(1, (int) Math.round(currentGuiH * screenExportScaleY)));
        // A screenshot narrower than the crop offset gives a non-positive width, so no columns are
        // copied.
        int copyW = Math.min(screenExportFinalW, slice.getWidth() - screenExportCropX);
        for (int y = 0; y < copyH; y++) {
            for (int x = 0; x < copyW; x++) {
                screenExportImage.setPixelRGBA(x, dstY + y, slice.getPixelRGBA(screenExportCropX + x, y));
            }
        }
    }

    /**
     * Throws to renderNextPNGExportFrame, whose catch blocks report the failure and close the
     * image.
     */
    private void writeScreenExport(Minecraft mc) throws Exception {
        String safeName = sanitizeFileName(screenExportRoot.stack.getHoverName().getString());
        Path dir = mc.gameDirectory.toPath().resolve("smart_crafter_recipes");
        Files.createDirectories(dir);
        Path pngFile = dir.resolve("recipe_tree_" + safeName + ".png");
        screenExportImage.writeToFile(pngFile);
        closeScreenExportImage();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("PNG saved: " + pngFile), false);
        }
    }

    /**
     * Safe to call repeatedly; nulling the field marks the frame-by-frame job as finished.
     */
    private void closeScreenExportImage() {
        if (screenExportImage != null) {
            screenExportImage.close();
            screenExportImage = null;
        }
    }

    /**
     * Synchronous slice-based PNG export from the current screen.
     */
    void exportPNGFromScreen(Minecraft mc, net.minecraft.client.gui.Font font, GuiGraphics g,
                             List<LayoutLine> lines, int contentH, int pw,
                             RecipeTreeBuilder.RecipeNode rootNode, int screenW, int screenH) {
        // Does the same slicing as the frame-by-frame path, but in one call, repainting and
        // screenshotting the screen once per slice inside the loop.
        if (mc == null || mc.getMainRenderTarget() == null || rootNode == null || rootNode.stack.isEmpty()) return;

        int exportW = pw + 8;
        int exportH = contentH + 16;
        if (exportW <= 0 || exportH <= 0 || exportW > MAX_IMAGE_DIM || exportH > MAX_IMAGE_DIM) return;

        // Declared outside the try so the finally block can free the native image on any failure;
        // it is set to null after the normal close so it is not closed twice.
        NativeImage finalImage = null;
        try {
            double scaleX = (double) mc.getWindow().getWidth() / Math.max(1, screenW);
            double scaleY = (double) mc.getWindow().getHeight() / Math.max(1, screenH);
            int finalW = Math.max(1, (int) Math.round(exportW * scaleX));
            int finalH = Math.max(1, (int) Math.round(exportH * scaleY));
            finalImage = new NativeImage(finalW, finalH, false);

            RecipeTreeRenderer renderer = new RecipeTreeRenderer();

            int px = MARGIN + 6;
            // px - 4 is 26 GUI units, the same crop start as screenExportCropX.
            int cropX = Math.max(0, (int) Math.round((px - 4) * scaleX));
            int sliceGuiH = Math.max(1, Math.min(screenH / 2, exportH));
            for (int sliceY = 0; sliceY < exportH; sliceY += sliceGuiH) {
                int currentGuiH = Math.min(sliceGuiH, exportH - sliceY);
                try (RenderStateGuard guard = new RenderStateGuard()) {
                    guard.cleanUI();
                    g.fill(0, 0, screenW, screenH, PANEL_COLOR_ARGB);
                    g.fill(px - 4, 0, px + pw + 4, screenH, PANEL_COLOR_ARGB);
                    List<LayoutLine> visibleLines = visibleLinesForSlice(lines, sliceY, currentGuiH, contentH);
                    g.enableScissor(px - 4, 0, px + pw + 4, currentGuiH);
                    renderer.drawContent(g, font, visibleLines, px, pw,
                            8 - sliceY, contentH, rootNode, false);
                    g.disableScissor();
                }
                g.flush();

                NativeImage slice = Screenshot.takeScreenshot(mc.getMainRenderTarget());
                // Same row mapping as copySliceIntoFinal: scaled destination row, clipped to the
                // screenshot, the final image and the slice's scaled height.
                int dstY = Math.max(0, (int) Math.round(sliceY * scaleY));
                int copyH = Math.min(
                        Math.min(slice.getHeight(), finalH - dstY),
                        Math.max(1, (int) Math.round(currentGuiH * scaleY)));
                int copyW = Math.min(finalW, slice.getWidth() - cropX);
                for (int y = 0; y < copyH; y++) {
                    for (int x = 0; x < copyW; x++) {
                        finalImage.setPixelRGBA(x, dstY + y, slice.getPixelRGBA(cropX + x, y));
                    }
                }
                slice.close();
            }

            String safeName = sanitizeFileName(rootNode.stack.getHoverName().getString());
            Path dir = mc.gameDirectory.toPath().resolve("smart_crafter_recipes");
            Files.createDirectories(dir);
            Path pngFile = dir.resolve("recipe_tree_" + safeName + ".png");
            finalImage.writeToFile(pngFile);
            finalImage.close();
            finalImage = null;

            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("PNG saved: " + pngFile), false);
            }
        } catch (OutOfMemoryError e) {
            RalleTiaMod.LOGGER.error("Out of memory during PNG export", e);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("Out of memory during export"), false);
            }
        } catch (Exception e) {
            RalleTiaMod.LOGGER.error("PNG export failed", e);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("PNG export failed: " + e.getMessage()), false);
            }
        } finally {
            if (finalImage != null) {
                finalImage.close();
            }
        }
    }

    /**
     * PNG export via Java AWT.
     * Does not read from the GUI framebuffer — reconstructs the image from layout lines.
     */
    void exportPNG(Minecraft mc, net.minecraft.client.gui.Font font, List<LayoutLine> lines,
                   int contentH, int pw, RecipeTreeBuilder.RecipeNode rootNode) {
        if (mc == null || rootNode == null || rootNode.stack.isEmpty()) return;

        // The AWT canvas uses one pixel per layout unit plus a 24-pixel margin on each side, with
        // a minimum of 760 by 96. For example, pw 300 gives 348, which is raised to 760.
        int imageW = Math.max(760, pw + MARGIN * 2);
        int imageH = Math.max(96, contentH + MARGIN * 2);
        if (imageW > MAX_IMAGE_DIM || imageH > MAX_IMAGE_DIM) return;

        try {
            // An ARGB image, which the full-size panel fill below makes opaque.
            BufferedImage img = new BufferedImage(imageW, imageH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            setupGraphics(g);

            g.setColor(PANEL_COLOR);
            g.fillRect(0, 0, imageW, imageH);

            // The content width is the canvas minus both margins, so the material boxes and recipe
            // boxes span the canvas even when pw is smaller than the minimum width.
            drawExportContent(g, lines, rootNode, imageW - MARGIN * 2);
            g.dispose();

            String safeName = sanitizeFileName(rootNode.stack.getHoverName().getString());
            Path dir = mc.gameDirectory.toPath().resolve("smart_crafter_recipes");
            Files.createDirectories(dir);
            Path pngFile = dir.resolve("recipe_tree_" + safeName + ".png");
            ImageIO.write(img, "png", pngFile.toFile());

            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("PNG saved: " + pngFile), false);
            }
        } catch (OutOfMemoryError e) {
            RalleTiaMod.LOGGER.error("Out of memory during PNG export", e);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("Out of memory during export"), false);
            }
        } catch (Exception e) {
            RalleTiaMod.LOGGER.error("PNG export failed", e);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("PNG export failed: " + e.getMessage()), false);
            }
        }
    }

    // ======================================================================
    // PNG export helpers
    // ======================================================================

    private List<LayoutLine> visibleLinesForSlice(List<LayoutLine> lines, int sliceY, int sliceH, int contentH) {
        // Keeps each line whose extent, from its y to the next line's y (or contentH for the
        // last), overlaps the slice widened by 48 units on both sides. For example, the slice 135
        // to 270 looks at 87 to 318, so a line from 80 to 95 is kept. The LinkedHashSet drops
        // ancestors that several lines share and keeps insertion order.
        LinkedHashSet<LayoutLine> visible = new LinkedHashSet<>();
        int viewTop = sliceY - 48;
        int viewBottom = sliceY + sliceH + 48;
        for (int i = 0; i < lines.size(); i++) {
            LayoutLine line = lines.get(i);
            if (line == null) continue;
            int lineTop = line.y();
            int lineBottom = i + 1 < lines.size() && lines.get(i + 1) != null
                    ? lines.get(i + 1).y() : contentH;
            if (lineBottom < viewTop || lineTop > viewBottom) continue;
            visible.add(line);
            // Ancestors are added after the line that needs them, so the returned list is not
            // strictly top to bottom.
            addVisibleTreeAncestors(lines, i, visible);
        }
        return new ArrayList<>(visible);
    }

    /**
     * Walks backwards from a tree node, taking the nearest earlier node at depth d - 1, then the
     * nearest at d - 2 above that, and so on until depth 0 is found or the list starts. In a
     * depth-first list this is the parent chain. Lines at any other depth, and lines that are not
     * tree nodes, are skipped.
     */
    private void addVisibleTreeAncestors(List<LayoutLine> lines, int lineIndex, LinkedHashSet<LayoutLine> visible) {
        LayoutLine line = lines.get(lineIndex);
        if (line == null || line.type() != LineType.TREE_NODE || line.node() == null) return;
        int wantedDepth = line.node().depth - 1;
        for (int i = lineIndex - 1; i >= 0 && wantedDepth >= 0; i--) {
            LayoutLine candidate = lines.get(i);
            if (candidate == null || candidate.type() != LineType.TREE_NODE
                    || candidate.node() == null
                    || candidate.node().depth != wantedDepth) continue;
            visible.add(candidate);
            wantedDepth--;
        }
    }

    private void setupGraphics(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(TEXT_FONT);
    }

    private void drawExportContent(Graphics2D g, List<LayoutLine> lines,
                                   RecipeTreeBuilder.RecipeNode rootNode, int contentW) {
        // Connectors are drawn before everything else so tokens and text paint over them.
        drawConnectors(g, lines);
        for (LayoutLine ln : lines) {
            if (ln == null) continue;
            // A layout y becomes the text baseline after the margin offset; the drawing helpers
            // place tokens 14 or 15 pixels above it.
            int y = ln.y() + MARGIN;
            if (ln.type() == LineType.MATERIAL_BOXES) {
                drawMaterialBoxes(g, ln, contentW, y);
            } else if (ln.type() == LineType.MACHINE_HEADER) {
                drawMachineHeader(g, ln, y);
            } else if (ln.type() == LineType.MACHINE_RECIPE) {
                drawMachineRecipe(g, ln, contentW, y);
            } else if (ln.type() == LineType.TREE_NODE && ln.node() != null) {
                drawTreeNode(g, ln.node(), y);
            }
        }
    }

    /**
     * Splits the content width into two columns with a 32-pixel gap. For example, contentW 712
     * gives boxW 340 and a second column at 24 + 340 + 32 = 396. Items start 28 pixels below the
     * headings and are spaced 24 apart.
     */
    private void drawMaterialBoxes(Graphics2D g, LayoutLine ln, int contentW, int y) {
        int boxW = (contentW - 16 * 2) / 2;
        int box1X = MARGIN;
        int box2X = MARGIN + boxW + 16 * 2;

        drawText(g, "ITENS BASE:", box1X, y, SECTION_COLOR, true);
        drawText(g, "ITENS INTERMEDIARIOS:", box2X, y, SECTION_COLOR, true);

        int cy = y + 28;
        if (ln.rawMaterials() != null) {
            for (RecipeTreeBuilder.RecipeNode n : ln.rawMaterials()) {
                drawListItem(g, n, box1X, cy, boxW);
                cy += 24;
            }
        }
        cy = y + 28;
        if (ln.intermMaterials() != null) {
            for (RecipeTreeBuilder.RecipeNode n : ln.intermMaterials()) {
                drawListItem(g, n, box2X, cy, boxW);
                cy += 24;
            }
        }
    }

    /**
     * The token sits 15 pixels above the baseline, with the label 30 pixels to its right; "Recipe"
     * replaces a missing machine name.
     */
    private void drawMachineHeader(Graphics2D g, LayoutLine ln, int y) {
        drawItemToken(g, ln.recipeOutput(), MARGIN, y - 15);
        drawText(g, ln.machineName() != null ? ln.machineName() : "Recipe",
                MARGIN + 30, y + 1, SECTION_COLOR, true);
    }

    /**
     * Draws a 64-pixel-tall box holding a 3 by 3 grid of 18-pixel slots 3 pixels apart, which is
     * 60 pixels per side, then an arrow, the output slot, the quantity and the name.
     */
    private void drawMachineRecipe(Graphics2D g, LayoutLine ln, int contentW, int y) {
        g.setColor(BOX_COLOR);
        g.fillRect(MARGIN, y, contentW, 64);
        g.setColor(OUTLINE_COLOR);
        g.drawRect(MARGIN, y, contentW, 64);

        int gridX = MARGIN + 14;
        int gridY = y + 6;
        int slot = 18;
        int gap = 3;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int sx = gridX + c * (slot + gap);
                int sy = gridY + r * (slot + gap);
                drawSlot(g, sx, sy, slot);
            }
        }

        // Maps each ingredient index to a grid cell by the recipe width: a shaped recipe's own
        // width, at least 1, or 3 for any other recipe. For example, with width 2 index 3 goes to
        // row 1, column 1. At most nine ingredients are read, and cells beyond the third row or
        // column are skipped.
        if (ln.recipe() != null) {
            NonNullList<Ingredient> ingredients = RecipeTreeBuilder.getRecipeIngredients(ln.recipe());
            for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                Ingredient ing = ingredients.get(i);
                // Empty ingredients leave their slot blank; otherwise only the first matching item
                // is shown.
                if (ing.isEmpty() || ing.getItems().length == 0) continue;
                int width = ln.recipe() instanceof ShapedRecipe shaped
                        ? Math.max(1, shaped.getWidth()) : 3;
                int row = i / width;
                int col = i % width;
                if (row >= 3 || col >= 3) continue;
                // The -2 shift centres the 22-pixel token on the 18-pixel slot.
                int sx = gridX + col * (slot + gap) - 2;
                int sy = gridY + row * (slot + gap) - 2;
                drawItemToken(g, ing.getItems()[0], sx, sy);
            }
        }

        // The grid spans 60 pixels, so the arrow at gridX + 88 stands clear of it.
        int arrowX = gridX + 88;
        drawText(g, "->", arrowX, y + 38, TEXT_COLOR, false);
        int outX = arrowX + 48;
        int outY = y + 20;
        // The 26-pixel slot starts 2 pixels up and left of the token so it frames the token on
        // every side.
        drawSlot(g, outX - 2, outY - 2, slot + 8);
        drawItemToken(g, ln.recipeOutput(), outX, outY);
        String outName = ln.recipeOutput() != null && !ln.recipeOutput().isEmpty()
                ? ln.recipeOutput().getHoverName().getString() : "Output";
        // Shows at least x1 even when the stored quantity is zero or negative.
        drawText(g, "x" + Math.max(1, ln.recipeQuantity()), outX + 34, y + 39, TEXT_COLOR, false);
        drawText(g, trimTo(outName, 32), outX + 84, y + 39, MUTED_TEXT_COLOR, false);
    }

    private void drawTreeNode(Graphics2D g, RecipeTreeBuilder.RecipeNode node, int y) {
        // Indents 24 pixels per depth from MARGIN + 12; drawConnectors uses the same formula for
        // each child's left edge.
        int x = MARGIN + 12 + node.depth * 24;
        drawItemToken(g, node.stack, x, y - 15);
        drawText(g, node.stack.getHoverName().getString() + " x" + node.totalQuantity,
                x + 30, y + 1, TEXT_COLOR, false);
    }

    private void drawListItem(Graphics2D g, RecipeTreeBuilder.RecipeNode node,
                              int x, int y, int boxW) {
        drawItemToken(g, node.stack, x, y - 14);
        drawText(g, trimTo(node.stack.getHoverName().getString(), 24), x + 30, y + 2, TEXT_COLOR, false);
        // The quantity column sits at boxW - 70 but never closer than 190 pixels to the item, so
        // it clears the 24-character name in narrow boxes.
        drawText(g, "x" + node.totalQuantity, x + Math.max(190, boxW - 70),
                y + 2, MUTED_TEXT_COLOR, false);
    }

    /**
     * For each tree node that has children, scans the following tree lines until one is at its
     * depth or shallower. It draws a horizontal stub to each direct child at the child's token
     * centre, then one vertical line down to the last child. Deeper descendants are skipped
     * without ending the scan.
     */
    private void drawConnectors(Graphics2D g, List<LayoutLine> lines) {
        g.setColor(CONNECTOR_COLOR);
        g.setStroke(new BasicStroke(2f));
        for (int i = 0; i < lines.size(); i++) {
            LayoutLine parentLine = lines.get(i);
            if (parentLine == null || parentLine.type() != LineType.TREE_NODE
                    || parentLine.node() == null) continue;
            RecipeTreeBuilder.RecipeNode parentNode = parentLine.node();
            if (parentNode.children == null || parentNode.children.isEmpty()) continue;
            // MARGIN + 12 is the token's left edge and 11 more is half of TOKEN_SIZE, so the
            // vertical connector runs through the centre of the parent token. Tokens are drawn
            // 15 px above their line's y.
            int parentX = MARGIN + 23 + parentNode.depth * 24;
            int parentY = parentLine.y() + MARGIN - 15 + TOKEN_SIZE / 2;
            // Stays -1 when no child line follows the parent, so no vertical line is drawn. For
            // example, a depth-1 parent at y 100 has parentX 71 and parentY 120, and a depth-2
            // child at y 130 gets a stub from x 71 to 84 at y 150.
            int lastChildY = -1;
            for (int j = i + 1; j < lines.size(); j++) {
                LayoutLine childLine = lines.get(j);
                if (childLine == null || childLine.type() != LineType.TREE_NODE
                        || childLine.node() == null) continue;
                if (childLine.node().depth <= parentNode.depth) break;
                if (childLine.node().depth != parentNode.depth + 1) continue;
                int childX = MARGIN + 12 + childLine.node().depth * 24;
                int childY = childLine.y() + MARGIN - 15 + TOKEN_SIZE / 2;
                g.drawLine(parentX, childY, childX, childY);
                lastChildY = childY;
            }
            if (lastChildY >= parentY) {
                g.drawLine(parentX, parentY, parentX, lastChildY);
            }
        }
    }

    /**
     * The outline follows the fill; drawRect covers size + 1 pixels, so it extends one pixel past
     * the filled area.
     */
    private void drawSlot(Graphics2D g, int x, int y, int size) {
        g.setColor(SLOT_COLOR);
        g.fillRect(x, y, size, size);
        g.setColor(new Color(0x313244));
        g.drawRect(x, y, size, size);
    }

    /**
     * AWT cannot draw item icons, so the item is shown as a dark square holding a rounded 16-pixel
     * square inset by 3. The square is coloured from the name's hash and carries the name's
     * upper-cased first letter. An empty or null stack shows "?". The font is reset to TEXT_FONT
     * afterwards so later text is not drawn in the token font.
     */
    private void drawItemToken(Graphics2D g, ItemStack stack, int x, int y) {
        String name = stack == null || stack.isEmpty() ? "?" : stack.getHoverName().getString();
        Color color = colorFor(name);
        g.setColor(SLOT_COLOR);
        g.fillRect(x, y, TOKEN_SIZE, TOKEN_SIZE);
        g.setColor(color);
        g.fillRoundRect(x + 3, y + 3, 16, 16, 4, 4);
        g.setColor(Color.WHITE);
        g.setFont(TOKEN_FONT);
        g.drawString(initialFor(name), x + 7, y + 16);
        g.setFont(TEXT_FONT);
    }

    private void drawText(Graphics2D g, String text, int x, int y,
                          Color color, boolean bold) {
        g.setFont(bold ? HEADER_FONT : TEXT_FONT);
        g.setColor(color);
        g.drawString(text, x, y);
    }

    /**
     * Null becomes the empty string. A longer text keeps maxChars - 3 characters plus "...", so
     * the result is exactly maxChars long; for example, 30 characters cut to 24 gives 21 plus
     * "...".
     */
    private String trimTo(String text, int maxChars) {
        if (text == null || text.length() <= maxChars) return text == null ? "" : text;
        return text.substring(0, Math.max(0, maxChars - 3)) + "...";
    }

    private String initialFor(String name) {
        if (name == null || name.isBlank()) return "?";
        return name.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /**
     * Masking the sign bit keeps the remainder in 0 to 359, so the hue lies in [0, 1) and equal
     * names always get equal colours. For example, hash -1 becomes 2147483647, whose remainder 127
     * gives hue 127/360.
     */
    private Color colorFor(String value) {
        int hash = value == null ? 0 : value.hashCode();
        float hue = (hash & 0x7fffffff) % 360 / 360f;
        return Color.getHSBColor(hue, 0.55f, 0.95f);
    }

    // ======================================================================
    // TXT export
    // ======================================================================

    void exportTXT(Minecraft mc, List<LayoutLine> lines, RecipeTreeBuilder.RecipeNode rootNode) {
        // Without a player there is no way to report the result, so nothing is written.
        if (mc == null || mc.player == null) return;

        StringBuilder sb = new StringBuilder();
        sb.append("=== RECIPE: ").append(rootNode.stack.getHoverName().getString()).append(" ===\n\n");

        sb.append("--- CRAFTING TREE ---\n");
        exportNodeToText(rootNode, sb, 0);
        sb.append("\n");

        List<RecipeTreeBuilder.RecipeNode> raw = new ArrayList<>();
        List<RecipeTreeBuilder.RecipeNode> interm = new ArrayList<>();
        // Gathers materials from every MATERIAL_BOXES line; if there are several, their lists are
        // joined without removing duplicates.
        for (LayoutLine ln : lines) {
            if (ln.type() == LineType.MATERIAL_BOXES) {
                if (ln.rawMaterials() != null) raw.addAll(ln.rawMaterials());
                if (ln.intermMaterials() != null) interm.addAll(ln.intermMaterials());
            }
        }

        sb.append("--- RAW MATERIALS ---\n");
        for (RecipeTreeBuilder.RecipeNode n : raw) {
            sb.append("- ").append(n.stack.getHoverName().getString())
                    .append(" x").append(n.totalQuantity).append("\n");
        }
        sb.append("\n");

        sb.append("--- INTERMEDIATE ITEMS ---\n");
        for (RecipeTreeBuilder.RecipeNode n : interm) {
            sb.append("- ").append(n.stack.getHoverName().getString())
                    .append(" x").append(n.totalQuantity).append("\n");
        }

        try {
            String safeName = sanitizeFileName(rootNode.stack.getHoverName().getString());
            Path dir = mc.gameDirectory.toPath().resolve("smart_crafter_recipes");
            Files.createDirectories(dir);
            Path txtFile = dir.resolve("recipe_tree_" + safeName + ".txt");
            // With no open options, Files.writeString creates the file or truncates an existing
            // one, and writes UTF-8.
            Files.writeString(txtFile, sb.toString());
            mc.player.displayClientMessage(Component.literal("TXT saved: " + txtFile), false);
        } catch (Exception e) {
            RalleTiaMod.LOGGER.error("TXT export failed", e);
            mc.player.displayClientMessage(Component.literal("Failed to export TXT"), false);
        }
    }

    /**
     * Indents two spaces per depth. A node with an empty stack is skipped together with all of its
     * children.
     */
    private void exportNodeToText(RecipeTreeBuilder.RecipeNode node, StringBuilder sb, int depth) {
        if (node == null || node.stack.isEmpty()) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append("- ").append(node.stack.getHoverName().getString())
                .append(" x").append(node.totalQuantity).append("\n");
        if (node.children != null) {
            for (RecipeTreeBuilder.RecipeNode child : node.children) {
                exportNodeToText(child, sb, depth + 1);
            }
        }
    }

    /**
     * Replaces each character other than an ASCII letter, digit, underscore or hyphen with an
     * underscore, then merges runs of underscores. For example, "Iron Pickaxe (Diamond)" becomes
     * "Iron_Pickaxe_Diamond_". Different names can therefore map to the same file name.
     */
    private static String sanitizeFileName(String name) {
        if (name == null || name.isEmpty()) return "unnamed";
        return name.replaceAll("[^a-zA-Z0-9_\\-]", "_").replaceAll("_+", "_");
    }
}
