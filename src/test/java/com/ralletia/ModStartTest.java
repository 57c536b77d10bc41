/*
 * Checks that start-up registered everything under the mod's namespace. The block, block item,
 * block entity type and menu type looked up by id match the mod's own holders. Each of the five
 * serverbound payloads has a server handler, a screen is bound to the crafter's menu type, and the
 * creative tab titled RalleTia lists the crafter's item first.
 */
package com.ralletia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletia.block.RalleTiaBlock;
import com.ralletia.block.entity.ModBlockEntities;
import com.ralletia.menu.ModMenuTypes;
import com.ralletia.network.AddToHistoryPayload;
import com.ralletia.network.CraftPayload;
import com.ralletia.network.SetSelectedRecipePayload;
import com.ralletia.network.ToggleFavoritePayload;
import com.ralletia.network.UpdateAutoCraftPayload;

import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class ModStartTest extends GameTestBase {
    @Test
    void everythingRegistersAndTheTabListsTheCrafter() {
        assertInstanceOf(RalleTiaBlock.class, BuiltInRegistries.BLOCK.get(RalleTiaMod.location("smart_crafter")));
        BlockItem item = (BlockItem) BuiltInRegistries.ITEM.get(RalleTiaMod.location("smart_crafter"));
        assertEquals(ModBlocks.SMART_CRAFTER.get(), item.getBlock());
        assertEquals(ModBlockEntities.SMART_CRAFTER.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(RalleTiaMod.location("smart_crafter")));
        assertEquals(ModMenuTypes.SMART_CRAFTER.get(), BuiltInRegistries.MENU.get(RalleTiaMod.location("smart_crafter")));
        for (var type : List.of(SetSelectedRecipePayload.TYPE, CraftPayload.TYPE, ToggleFavoritePayload.TYPE,
                AddToHistoryPayload.TYPE, UpdateAutoCraftPayload.TYPE)) {
            // The payload id in the failure message names the payload without a handler.
            assertTrue(PayloadRegistrar.hasServerHandler(type.id()), type.id().toString());
        }
        assertTrue(MenuScreens.hasScreen(ModMenuTypes.SMART_CRAFTER.get()));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(RalleTiaMod.location("smart_crafter_tab"));
        assertEquals("RalleTia", tab.getDisplayName().getString());
        // The tab's first display item is the crafter's block item, the same one fetched from the
        // item registry.
        assertEquals(item, tab.getDisplayItems().getFirst().getItem());
    }
}
