/*
 * Drives manual crafting the way the client does, through the screen's Craft button or by sending
 * CraftPayload packets on the client connection. Results are read from the player's inventory and
 * from the chat and sound lines printed while the action ran. The refusal cases cover missing
 * materials, a missing crafting table, an unmet redstone condition, distance and a full inventory.
 * The last test covers the 300 ms per-player cooldown and shows that logging out clears it.
 */
package com.ralletia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletia.network.CraftPayload;

import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The Craft button and the server's checks behind CraftPayload. */
class CraftTest extends GameTestBase {
    private static final ResourceLocation STICK = ResourceLocation.withDefaultNamespace("stick");

    private String craftPayload() {
        return craftPayload(STICK);
    }

    private String craftPayload(ResourceLocation recipe) {
        // The packet is built directly, so any recipe id can be sent without the screen; the
        // return value is everything printed during the send.
        return output(() -> mc.getConnection().send(new ServerboundCustomPayloadPacket(new CraftPayload(CRAFTER, recipe))));
    }

    @Test
    void craftButtonTurnsPlanksIntoSticks() {
        give(Blocks.OAK_PLANKS, 3);
        select("stick");
        String out = output(this::craftButton);
        assertEquals(4, count(Items.STICK));
        assertEquals(1, count(Blocks.OAK_PLANKS.asItem()));
        assertTrue(out.contains("[sound] minecraft:block.anvil.use"), out);
    }

    @Test
    void refusalsLeaveTheInventoryAsItWas() throws Exception {
        give(Blocks.OAK_PLANKS, 1);
        assertTrue(craftPayload().contains("[chat] Not enough materials."));
        assertEquals(1, count(Blocks.OAK_PLANKS.asItem()), "nothing is taken when an ingredient is missing");
        give(Blocks.OAK_PLANKS, 1);

        // Logging out clears the 300 ms cooldown, so each following packet meets its own check
        // instead of being dropped as too soon.
        server.logout();
        place(TABLE, Blocks.AIR);
        assertTrue(craftPayload().contains("[chat] The Smart Crafter needs a crafting table beside it."));
        // The table returns below the crafter rather than east of it; the final craft shows that
        // this position also counts.
        place(new net.minecraft.core.BlockPos(2, -1, 0), Blocks.CRAFTING_TABLE);

        server.logout();
        crafter().setRedstoneMode(1);
        assertTrue(craftPayload().contains("[chat] The redstone condition is not met."));
        server.logout();
        place(TOP, Blocks.REDSTONE_BLOCK);
        crafter().setRedstonePolarity(true);
        assertTrue(craftPayload().contains("[chat] The redstone condition is not met."), "negative polarity needs no signal");

        server.logout();
        // At x 20 the player is far from the crafter at 2 0 0, and the packet produces no chat
        // line and no sticks.
        server.player.setPos(20, 0, 0);
        assertEquals("", craftPayload(), "out of range: dropped silently");
        assertEquals(0, count(Items.STICK));

        server.logout();
        server.player.setPos(0.5, 0, 0.5);
        // With the redstone block still above and polarity positive again, the Active condition
        // holds.
        crafter().setRedstonePolarity(false);
        craftPayload();
        assertEquals(4, count(Items.STICK), "below the crafter counts as beside it; Active with a signal crafts");
    }

    @Test
    void remaindersAreKeptAndAFullInventoryGetsItsIngredientsBack() {
        give(Items.HONEY_BOTTLE, 1);
        // One honey bottle gives 3 sugar and leaves its glass bottle in the inventory.
        craftPayload(ResourceLocation.withDefaultNamespace("sugar_from_honey_bottle"));
        assertEquals(3, count(Items.SUGAR));
        assertEquals(1, count(Items.GLASS_BOTTLE), "the honey bottle leaves its bottle");

        server.logout();
        give(Blocks.OAK_PLANKS, 3);
        // Coal fills every slot left after the sugar, bottle and planks, so the 4 sticks cannot
        // fit.
        for (int i = 0; i < 36; i++) give(Items.COAL, 64);
        assertTrue(craftPayload().contains("[chat] Your inventory is full."));
        assertEquals(3, count(Blocks.OAK_PLANKS.asItem()), "the planks come back when the sticks do not fit");
        assertEquals(0, count(Items.STICK));
    }

    @Test
    void cooldownOf300msPerPlayerIsDroppedAtLogout() throws Exception {
        give(Blocks.OAK_PLANKS, 8);
        craftPayload();
        craftPayload();
        assertEquals(4, count(Items.STICK), "a second craft within 300 ms is dropped");
        // 310 ms is past the 300 ms cooldown, so the next craft is accepted.
        Thread.sleep(310);
        craftPayload();
        assertEquals(8, count(Items.STICK));
        server.logout();
        craftPayload();
        assertEquals(12, count(Items.STICK), "logging out forgets the last craft");
    }
}
