/*
 * Exercises the crafter screen end to end by rendering frames and sending clicks, scrolls and keys
 * at fixed GUI positions relative to REL_X and REL_Y. Results are read back from the server block
 * entity, its client copy, the player inventory or the rendered image. Key codes are GLFW values:
 * 69 is E, 256 Escape, 257 Enter and 259 Backspace. The tests cover the inventory slots, search
 * and scrolling, the ingredient grid colours, favourites, history and the config side panel.
 */
package com.ralletia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletia.screen.RalleTiaScreen;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Opening the crafter, searching, selecting, favourites, history and the config panel, all through the screen. */
class CrafterScreenTest extends GameTestBase {
    /**
     * Compared with pixel colours after hasColour masks off the alpha byte.
     */
    private static final int GREEN = 0x55FF55;
    private static final int RED = 0xFF5555;

    private static ResourceLocation mc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    @Test
    void opensWithTheInventorySlotsAndClosesOnEscapeOrE() {
        give(Blocks.OAK_PLANKS, 5);
        RalleTiaScreen screen = open();
        assertEquals("Smart Crafter", screen.getTitle().getString());
        assertEquals(36, screen.getMenu().slots.size());
        assertEquals(crafter().getBlockPos(), screen.getMenu().getBlockEntity().getBlockPos());

        // Hotbar slot 0 to the first main slot, then shift-click back to the hotbar.
        click(REL_X + 9, REL_Y + 227);
        // The first click picked up the 5 planks from hotbar slot 0 at y 226; this click drops
        // them into main slot 9 at y 168.
        click(REL_X + 9, REL_Y + 169);
        assertEquals(5, server.player.getInventory().getItem(9).getCount());
        mc.renderFrame();
        // The last argument holds shift, so the main slot's stack quick-moves back to the hotbar.
        mc.click(REL_X + 9, REL_Y + 169, 0, true);
        assertEquals(5, server.player.getInventory().getItem(0).getCount());
        assertTrue(server.player.getInventory().getItem(9).isEmpty());

        search("e");
        mc.key(69, false);
        // While the search box has focus, E is typed as text instead of closing the screen.
        assertNotNull(mc.screen, "E types into the focused search box");
        // After a click at this position, which takes focus away from the box, E closes the
        // screen.
        click(REL_X + 150, REL_Y + 140);
        mc.key(69, false);
        assertNull(mc.screen);
        open();
        mc.key(256, false);
        assertNull(mc.screen);
    }

    @Test
    void searchMatchesNamesIdsTagsAndNamespacesSortedByName() {
        open();
        search("iron");
        // Enter selects the first result.
        mc.key(257, false);
        assertEquals(mc("iron_block"), crafter().getSelectedRecipeId(), "\"Block of Iron\" sorts first");
        // Each pair is a query and the recipe its first result selects: a tag with #, part of an
        // id, and a namespace with @.
        for (String[] c : List.of(new String[] {"#planks", "oak_planks"}, new String[] {"netherite_p", "netherite_pickaxe_smithing"},
                new String[] {"@minecraft", "iron_block"})) {
            search(c[0]);
            mc.key(257, false);
            assertEquals(mc(c[1]), crafter().getSelectedRecipeId(), c[0]);
        }
        // Clearing the selection first lets the null check below show that a namespace with no
        // recipes selects nothing.
        crafter().setSelectedRecipe(null);
        search("@ralletia");
        mc.key(257, false);
        assertNull(crafter().getSelectedRecipeId());

        // All 13 recipes: the wheel moves one row, and never past the last page of 7.
        search("@minecraft");
        // One wheel step down moves the list by one row, so row 0 now shows the second recipe by
        // name, chest.
        mc.scroll(REL_X + 60, REL_Y + 40, -1);
        clickRow(0);
        assertEquals(mc("chest"), crafter().getSelectedRecipeId());
        search("@minecraft");
        // Twenty steps clamp to the last page: 13 recipes in 7 rows allow an offset of 6, so row 6
        // shows the 13th, torch.
        mc.scroll(REL_X + 60, REL_Y + 40, -20);
        clickRow(6);
        assertEquals(mc("torch"), crafter().getSelectedRecipeId());

        search("stick");
        search("");
        clickRow(0);
        // A typed query that is then erased leaves the list empty, so the click on row 0 keeps
        // torch.
        assertEquals(mc("torch"), crafter().getSelectedRecipeId(), "an empty box lists nothing");
    }

    @Test
    void selectionShowsTheGridCountsAndIsRestoredOnReopen() {
        give(Blocks.OAK_PLANKS, 1);
        select("stick");
        assertEquals(mc("stick"), crafter().getSelectedRecipeId());
        // The frame draws the grid before its pixels are read.
        mc.renderFrame();
        // The shaped 1x2 stick: one plank is held, so the top cell is green and the one below red.
        assertTrue(hasColour(0, 0, GREEN) && !hasColour(0, 0, RED));
        assertTrue(hasColour(1, 0, RED));
        assertFalse(hasColour(0, 1, GREEN) || hasColour(0, 1, RED));

        var chest = chest(WEST);
        chest.setItem(0, new net.minecraft.world.item.ItemStack(Blocks.OAK_PLANKS, 1));
        chest.setChanged();
        mc.renderFrame();
        assertTrue(hasColour(1, 0, GREEN), "the neighbouring chest counts");

        // Escape closes, one tick passes, and reopening restores the stored stick selection.
        mc.key(256, false);
        tick(1);
        open();
        give(Blocks.OAK_PLANKS, 1);
        craftButton();
        assertEquals(4, count(Items.STICK), "the restored selection crafts");
        click(REL_X + 140, REL_Y + 34);
        assertTrue(mc.screen instanceof com.ralletia.screen.RecipeTreeScreen, "the Tree button opens the tree");
    }

    /**
     * Looks for a colour in one grid cell: a cell is 18 GUI units and the image is at twice GUI
     * scale, so the 36x36 pixel square for cell (1, 0) starts at x (232 + 47) * 2 = 558, y (55 +
     * 78 + 18) * 2 = 302.
     */
    private boolean hasColour(int row, int col, int rgb) {
        BufferedImage image = mc.getMainRenderTarget().getImage();
        int x0 = (REL_X + 47 + col * 18) * 2, y0 = (REL_Y + 78 + row * 18) * 2;
        for (int y = y0; y < y0 + 36; y++) {
            for (int x = x0; x < x0 + 36; x++) {
                // The mask drops the alpha byte before the comparison.
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
            }
        }
        return false;
    }

    @Test
    void favouritesHoldItemIdsAndTheStarButtonListsThem() {
        open();
        search("iron ingot");
        // Row 0 is the smelting recipe, whose id is not its item's.
        click(REL_X + 160, REL_Y + 30);
        assertEquals(List.of(mc("iron_ingot")), crafter().getFavorites());
        // Ten Backspaces empty the search box.
        for (int i = 0; i < 10; i++) mc.key(259, false);

        // The star button lists the favourites; row 0 selects the recipe by its item id.
        click(REL_X + 130, REL_Y + 55);
        clickRow(0);
        assertEquals(mc("iron_ingot_from_smelting_raw_iron"), crafter().getSelectedRecipeId());
    }

    @Test
    void historyIsNewestFirstAndItsPanelSelectsByItem() {
        select("stick");
        // Selecting a recipe records it in history.
        assertEquals(List.of(mc("stick")), crafter().getHistory());
        mc.key(256, false);
        // Reopening would restore the selection, which records it again.
        crafter().setSelectedRecipe(null);
        // 13 more ids on top of stick make 14 entries, below the 20-entry cap.
        for (String id : List.of("coal", "raw_iron", "oak_log", "stone", "torch", "iron_nugget", "chest",
                "iron_block", "furnace", "smoker", "campfire", "stonecutter", "crafting_table")) {
            crafter().addToHistory(mc(id));
        }
        tick(1);
        open();
        // The clock button widens the screen by the panel, so the GUI moves left by 77.
        click(REL_X + 158, REL_Y + 55);
        // The panel's first row is the newest entry, crafting_table, the last one added.
        click(REL_X - 77 + 176 + 20, REL_Y + 30);
        assertEquals(mc("crafting_table"), crafter().getSelectedRecipeId(), "the newest entry is the first row");
        assertEquals(mc("crafting_table"), crafter().getHistory().getFirst());
        // Selecting from the panel keeps crafting_table at the front without a duplicate, so there
        // are still 14 entries.
        assertEquals(14, crafter().getHistory().size());
    }

    @Test
    void configPanelSendsEveryChangeAndGetsItBack() {
        open();
        // This button opens the config panel, whose left edge sits at REL_X - 154.
        click(REL_X + 140, REL_Y + 75);
        int panel = REL_X - 154;
        // One click steps redstone mode from Ignore (0) to Active (1).
        click(panel + 20, REL_Y + 38);
        assertEquals(1, crafter().getRedstoneMode());
        click(panel + 20, REL_Y + 57);
        assertTrue(crafter().getRedstonePolarity());
        click(panel + 20, REL_Y + 75);
        assertTrue(crafter().isAutoCraft());
        click(panel + 20, REL_Y + 95);
        click(panel + 60, REL_Y + 110);
        // The side clicks leave top and left as the input sides.
        click(panel + 20, REL_Y + 132);
        assertEquals(Set.of("top", "left"), crafter().getInputSides());
        click(panel + 20, REL_Y + 203);
        click(panel + 60, REL_Y + 262);
        assertEquals("bottom", crafter().getOutputDirection());
        click(panel + 110, REL_Y + 240);
        assertEquals("right", crafter().getOutputDirection(), "one output side at a time");
        click(REL_X + 20, REL_Y + 78);
        assertTrue(crafter().isAutoCraftLocked() == false, "Fixar needs a crafting recipe");

        // The client copy holds the same values, so each change sent to the server came back to
        // the client.
        assertEquals(1, clientCrafter().getRedstoneMode());
        assertEquals(Set.of("top", "left"), clientCrafter().getInputSides());
        assertEquals("right", clientCrafter().getOutputDirection());
        // Back to Ignore: Active, Pulse, Ignore.
        click(panel + 20, REL_Y + 38);
        click(panel + 20, REL_Y + 38);
        assertEquals(0, crafter().getRedstoneMode());
    }
}
