/*
 * Checks the crafter's timed auto-craft between neighbouring chests by ticking the integrated
 * server and counting items. Before every test, 16 oak planks sit in a chest on the left, an empty
 * chest sits on top as output, and the stick recipe is selected with auto-craft on and locked. One
 * stick craft takes two planks and gives four sticks, so counts step from 16 to 14 planks and from
 * 0 to 4 to 8 sticks. The tests cover the 40-tick period, the Active and Pulse redstone modes with
 * polarity, the output-space check, input gathering from handlers and plain containers, and
 * unparseable side names.
 */
package com.ralletia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletia.block.RalleTiaBlock;
import com.ralletia.block.entity.RalleTiaBlockEntity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The block entity's 40-tick auto-craft between neighbouring inventories. */
class AutoCraftTest extends GameTestBase {
    /**
     * South of the crafter at 2 0 0. It holds the redstone block in the redstone tests, and in the
     * handler test a second chest read as the "back" side.
     */
    private static final BlockPos SOUTH = new BlockPos(2, 0, 1);
    private ChestBlockEntity input;
    private ChestBlockEntity output;

    @BeforeEach
    void autoCraftSticks() {
        input = chest(WEST);
        output = chest(TOP);
        input.setItem(0, new ItemStack(Blocks.OAK_PLANKS, 16));
        RalleTiaBlockEntity be = crafter();
        be.setSelectedRecipe(ResourceLocation.withDefaultNamespace("stick"));
        be.setAutoCraft(true);
        // Locked keeps the timer crafting; the first test shows that unlocking clears the CRAFTING
        // state on the next tick.
        be.setAutoCraftLocked(true);
        be.setInputSides(Set.of("left"));
        be.setOutputDirection("top");
    }

    private int sticks() {
        return count(output, Items.STICK);
    }

    @Test
    void craftsEvery40TicksFromTheInputIntoTheOutput() {
        // Tick 39 is one short of the 40-tick period, so nothing is crafted yet.
        tick(39);
        assertEquals(0, sticks());
        // Only the single 40th tick is captured, so the printed particles and anvil sound belong
        // to this craft.
        String out = output(() -> tick(1));
        assertEquals(4, sticks());
        // 16 planks minus the 2 that the stick recipe takes.
        assertEquals(14, count(input, Blocks.OAK_PLANKS.asItem()));
        assertTrue(out.contains("[particles] ") && out.contains("[sound] minecraft:block.anvil.use"), out);
        assertTrue(server.serverLevel.getBlockState(CRAFTER).getValue(RalleTiaBlock.CRAFTING));
        // The client level's copy also shows CRAFTING, so the block state change has reached the
        // client.
        assertTrue(server.clientLevel.getBlockState(CRAFTER).getValue(RalleTiaBlock.CRAFTING));
        assertTrue(clientCrafter().isCraftingActive());
        // A second full period gives a second craft: 4 + 4 = 8.
        tick(40);
        assertEquals(8, sticks());
        crafter().setAutoCraftLocked(false);
        tick(1);
        assertFalse(server.serverLevel.getBlockState(CRAFTER).getValue(RalleTiaBlock.CRAFTING));
    }

    @Test
    void activeModeNeedsASteadySignalAndPolarityInvertsIt() {
        crafter().setRedstoneMode(1);
        // Active mode with no signal: a whole period passes without a craft.
        tick(40);
        assertEquals(0, sticks());
        // The redstone block south of the crafter powers it.
        place(SOUTH, Blocks.REDSTONE_BLOCK);
        tick(40);
        assertEquals(4, sticks());
        // Inverted polarity turns the steady signal into a block on crafting, so the count stays
        // at 4 until the redstone block is removed.
        crafter().setRedstonePolarity(true);
        tick(40);
        assertEquals(4, sticks());
        place(SOUTH, Blocks.AIR);
        tick(40);
        assertEquals(8, sticks());
    }

    @Test
    void pulseModeCraftsOncePerEdge() {
        crafter().setRedstoneMode(2);
        tick(40);
        assertEquals(0, sticks());
        place(SOUTH, Blocks.REDSTONE_BLOCK);
        // Two full periods with the signal held still give one craft, because only the change from
        // off to on counts.
        tick(80);
        assertEquals(4, sticks(), "a steady signal after the rising edge gives one craft");
        place(SOUTH, Blocks.AIR);
        tick(40);
        assertEquals(4, sticks(), "the falling edge does nothing with positive polarity");

        crafter().setRedstonePolarity(true);
        // With negative polarity this rising edge does nothing; removing the block below is the
        // falling edge that crafts, taking 4 to 8.
        place(SOUTH, Blocks.REDSTONE_BLOCK);
        tick(40);
        place(SOUTH, Blocks.AIR);
        tick(40);
        assertEquals(8, sticks(), "negative polarity crafts on the falling edge");
    }

    @Test
    void outputSpaceIsCheckedBeforeInputsAreTaken() {
        // 26 slots of coal and 62 sticks in the last slot leave room for only 2 of the 4 sticks.
        for (int i = 0; i < 26; i++) output.setItem(i, new ItemStack(Items.COAL, 64));
        output.setItem(26, new ItemStack(Items.STICK, 62));
        tick(40);
        // All 16 planks remain: the craft is refused before any input is taken.
        assertEquals(16, count(input, Blocks.OAK_PLANKS.asItem()));

        // With no output side, any neighbour that takes the whole stack: the input chest itself.
        crafter().setOutputDirection(null);
        tick(40);
        assertEquals(14, count(input, Blocks.OAK_PLANKS.asItem()));
        // The input chest has free slots, so it takes all 4 sticks while losing 2 planks.
        assertEquals(4, count(input, Items.STICK));
        assertEquals(62, sticks(), "no part goes to the chest that had room for only two");
    }

    @Test
    void itemHandlersEachSupplyEverythingWhileContainersArePooled() {
        ChestBlockEntity second = chest(SOUTH);
        input.setItem(0, new ItemStack(Blocks.OAK_PLANKS, 1));
        second.setItem(0, new ItemStack(Blocks.OAK_PLANKS, 1));
        // One plank in each chest, read from the left and back sides; the recipe needs two.
        crafter().setInputSides(Set.of("left", "back"));
        tick(40);
        assertEquals(0, sticks(), "neither handler holds both planks");

        // The same chests without the item-handler capability are plain containers, drawn from together.
        Capabilities.ItemHandler.BLOCK.registerBlockEntity(BlockEntityType.CHEST, (be, side) -> null);
        // The finally block puts back the ordinary chest handler, so this registration does not
        // carry into later tests.
        try {
            tick(40);
            assertEquals(4, sticks());
            // Pooled as containers, the two chests gave one plank each for a single craft.
            assertTrue(input.getItem(0).isEmpty() && second.getItem(0).isEmpty());

            // A handler whose slots give nothing supplies nothing.
            Capabilities.ItemHandler.BLOCK.registerBlockEntity(BlockEntityType.CHEST, (be, side) -> new InvWrapper((ChestBlockEntity) be) {
                @Override
                public ItemStack extractItem(int slot, int amount, boolean simulate) {
                    return ItemStack.EMPTY;
                }
            });
            // Two planks in one chest would be enough if its handler gave them, so the unchanged
            // count shows that empty extracts supply nothing.
            input.setItem(0, new ItemStack(Blocks.OAK_PLANKS, 2));
            tick(40);
            assertEquals(4, sticks());
        } finally {
            Capabilities.ItemHandler.BLOCK.registerBlockEntity(BlockEntityType.CHEST, (be, side) -> new InvWrapper((ChestBlockEntity) be));
        }
    }

    @Test
    void unparseableSidesGatherNothing() {
        // A side name the crafter cannot parse gathers no input.
        crafter().setInputSides(Set.of("sideways"));
        tick(40);
        assertEquals(0, sticks());
        crafter().setInputSides(Set.of("left"));
        // A valid input side with an unparseable output direction also crafts nothing, and all 16
        // planks stay in place.
        crafter().setOutputDirection("nowhere");
        tick(40);
        assertEquals(0, sticks());
        assertEquals(16, count(input, Blocks.OAK_PLANKS.asItem()));
    }
}
