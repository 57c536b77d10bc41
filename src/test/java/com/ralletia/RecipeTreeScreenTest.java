package com.ralletia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletia.screen.RecipeTreeScreen;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * Jobs 11-13 through the tree screen on the 640x360 GUI. Block of Iron's layout (content y, before
 * the 90 px offset): checklist 0, Crafting Table header 78 with the Block of Iron row at 102, the
 * Furnace header 177 with the Iron Ingot row at 201, tree nodes from 296; contentH 394, so the
 * view scrolls by at most 394 + 90 - 360 = 124. The panel is 640 - 74 = 566 wide, so a row's
 * cycle button spans x 536..556 and its X 566..586, both from row top + 13 to + 33.
 */
class RecipeTreeScreenTest extends GameTestBase {
    static final int O_X = 546, X_X = 576;
    /** A button's centre on a machine row at content y {@code rowY}, unscrolled. */
    static int buttonY(int rowY) { return 90 + rowY + 23; }

    static Recipe<?> recipe(String id) {
        return Bootstrap.RECIPES.byKey(ResourceLocation.withDefaultNamespace(id)).orElseThrow().value();
    }

    static void openTree(Recipe<?> recipe) {
        mc.setScreen(new RecipeTreeScreen(recipe));
    }

    static Path export(String name, String ext) {
        return mc.gameDirectory.toPath().resolve("smart_crafter_recipes/recipe_tree_" + name + "." + ext);
    }

    /** Clicks Text and returns the file it wrote (deleted first, so a stale file cannot pass). */
    static String txt(String name) {
        try {
            Files.deleteIfExists(export(name, "txt"));
            mc.click(350, 40, 0, false);
            return Files.readString(export(name, "txt"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static final String IRON_BLOCK_TREE = "- Block of Iron x1\n  - Iron Ingot x9\n    - Raw Iron x9\n";

    static int[] pixels() {
        BufferedImage img = mc.getMainRenderTarget().getImage();
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    @Test
    void plusAndMinusChangeTheQuantityButNeverBelowOne() {
        openTree(recipe("iron_block"));
        mc.click(354, 66, 0, true);
        String t = txt("Block_of_Iron");
        assertTrue(t.contains("- Block of Iron x11\n  - Iron Ingot x99\n    - Raw Iron x99\n"), t);
        mc.click(286, 66, 0, false);
        assertTrue(txt("Block_of_Iron").contains("- Block of Iron x10\n"));
        mc.click(286, 66, 0, true);
        mc.click(286, 66, 0, false);
        t = txt("Block_of_Iron");
        assertTrue(t.contains(IRON_BLOCK_TREE), t);
    }

    @Test
    void excludeButtonTurnsTheRowsItemRawForEveryRebuild() {
        openTree(recipe("iron_block"));
        assertTrue(txt("Block_of_Iron").contains("--- INTERMEDIATE ITEMS ---\n- Iron Ingot x9\n"));
        mc.click(X_X, buttonY(201), 0, false);
        String t = txt("Block_of_Iron");
        assertTrue(t.contains("- Block of Iron x1\n  - Iron Ingot x9\n\n"), t);
        assertTrue(t.contains("--- RAW MATERIALS ---\n- Iron Ingot x9\n\n"), t);
        assertTrue(t.endsWith("--- INTERMEDIATE ITEMS ---\n"), t);
        mc.click(354, 66, 0, false);
        assertTrue(txt("Block_of_Iron").contains("--- RAW MATERIALS ---\n- Iron Ingot x18\n"));
    }

    @Test
    void cycleButtonWalksIronIngotThroughItsRecipes() {
        openTree(recipe("iron_block"));
        // smelting -> blasting: same materials, the row stays under its own (Blast Furnace) header.
        mc.click(O_X, buttonY(201), 0, false);
        assertTrue(txt("Block_of_Iron").contains(IRON_BLOCK_TREE));
        // blasting -> from the iron block: the block comes back as a raw leaf (cycle cut).
        mc.click(O_X, buttonY(201), 0, false);
        String t = txt("Block_of_Iron");
        assertTrue(t.contains("- Block of Iron x1\n  - Iron Ingot x9\n    - Block of Iron x1\n"), t);
        assertTrue(t.contains("--- RAW MATERIALS ---\n- Block of Iron x1\n\n"), t);
        // The row now sits under Crafting Table at 177; the last recipe wraps to smelting.
        mc.click(O_X, buttonY(177), 0, false);
        assertTrue(txt("Block_of_Iron").contains(IRON_BLOCK_TREE));
    }

    @Test
    void wheelAndScrollbarDragMoveTheContent() {
        openTree(recipe("iron_block"));
        mc.renderFrame();
        int[] top = pixels();
        // Scrolled fully (124), the Iron Ingot row's X spans y 180..200; unscrolled, y 190 hits no button.
        mc.scroll(300, 200, -10);
        mc.renderFrame();
        assertFalse(java.util.Arrays.equals(top, pixels()));
        mc.click(X_X, 190, 0, false);
        assertTrue(txt("Block_of_Iron").contains("--- RAW MATERIALS ---\n- Iron Ingot x9\n"));

        openTree(recipe("iron_block"));
        mc.drag(600, 100, 0, 300);
        mc.click(X_X, 190, 0, false);
        assertTrue(txt("Block_of_Iron").contains("--- RAW MATERIALS ---\n- Iron Ingot x9\n"));
    }

    @Test
    void escapeClosesTheTree() {
        openTree(recipe("iron_block"));
        mc.key(256, false);
        assertNull(mc.screen);
    }

    @Test
    void checklistSumsAnItemUsedInTwoBranches() {
        // Stick (-> 2 planks, expanded) and planks directly (1, shown without its breakdown).
        NonNullList<Ingredient> ings = NonNullList.create();
        ings.add(Ingredient.of(Items.STICK));
        ings.add(Ingredient.of(Blocks.OAK_PLANKS));
        openTree(new ShapelessRecipe(ings, new ItemStack(Items.COAL)));
        String t = txt("Coal");
        assertTrue(t.contains("- Coal x1\n  - Stick x1\n    - Oak Planks x2\n      - Oak Log x1\n  - Oak Planks x1\n"), t);
        assertTrue(t.endsWith("--- RAW MATERIALS ---\n- Oak Log x1\n\n--- INTERMEDIATE ITEMS ---\n- Stick x1\n- Oak Planks x3\n"), t);
    }

    @Test
    void textButtonWritesTheWholeTreeAndTellsThePlayer() {
        openTree(recipe("iron_pickaxe"));
        Path file = export("Iron_Pickaxe", "txt");
        String[] text = new String[1];
        String out = output(() -> text[0] = txt("Iron_Pickaxe"));
        assertEquals("""
                === RECIPE: Iron Pickaxe ===

                --- CRAFTING TREE ---
                - Iron Pickaxe x1
                  - Iron Ingot x3
                    - Raw Iron x3
                  - Stick x2
                    - Oak Planks x2
                      - Oak Log x1

                --- RAW MATERIALS ---
                - Raw Iron x3
                - Oak Log x1

                --- INTERMEDIATE ITEMS ---
                - Iron Ingot x3
                - Stick x2
                - Oak Planks x2
                """, text[0]);
        assertTrue(out.contains("[chat] TXT saved: " + file + "\n"), out);
    }

    /** Clicks Image and renders frames until the export reports; returns the image read back. */
    static BufferedImage png(String name) throws IOException {
        Files.deleteIfExists(export(name, "png"));
        mc.click(290, 40, 0, false);
        String out = "";
        for (int i = 0; i < 20 && !out.contains("PNG saved"); i++) out += output(mc::renderFrame);
        assertTrue(out.contains("[chat] PNG saved: " + export(name, "png") + "\n"), out);
        return ImageIO.read(export(name, "png").toFile());
    }

    @Test
    void imageButtonCapturesTheWholeContentSliceBySlice() throws IOException {
        openTree(recipe("iron_block"));
        BufferedImage block = png("Block_of_Iron");
        // (566 + 8) x (394 + 16) GUI units at 2 pixels each, in three 180-unit slices.
        assertEquals(1148, block.getWidth());
        assertEquals(820, block.getHeight());
        // Every pixel is copied from some slice (opaque), and the Raw Iron node (export y 8 + 348)
        // shows up in the last slice, below pixel row 720.
        int panel = block.getRGB(0, 0), drawn = 0;
        for (int y = 0; y < 820; y++)
            for (int x = 0; x < 1148; x++) {
                assertEquals(0xFF, block.getRGB(x, y) >>> 24, "pixel " + x + "," + y);
                if (y >= 720 && block.getRGB(x, y) != panel) drawn++;
            }
        assertTrue(drawn > 0, "nothing drawn in the last slice");

        openTree(recipe("iron_pickaxe"));
        BufferedImage pickaxe = png("Iron_Pickaxe");
        assertEquals(1148, pickaxe.getWidth());
        assertTrue(pickaxe.getHeight() > block.getHeight(), pickaxe.getHeight() + " <= " + block.getHeight());
    }
}
