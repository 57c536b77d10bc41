package com.ralletia.menu;

import com.ralletia.ModBlocks;
import com.ralletia.block.entity.RalleTiaBlockEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu of the Smart Crafter: the 36 player-inventory slots, laid out on the vanilla strip that the
 * screen draws at y 154 of its 250-high background.
 */
public class RalleTiaMenu extends AbstractContainerMenu {
    private static final int MAIN_SLOTS = 27;
    private static final int TOTAL_SLOTS = 36;

    private final RalleTiaBlockEntity blockEntity;

    /** Client side: the block position comes from the server. */
    public RalleTiaMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, (RalleTiaBlockEntity) playerInv.player.level().getBlockEntity(buf.readBlockPos()));
    }

    public RalleTiaMenu(int containerId, Inventory playerInv, RalleTiaBlockEntity blockEntity) {
        super(ModMenuTypes.SMART_CRAFTER.get(), containerId);
        this.blockEntity = blockEntity;
        // Main inventory rows at y 168, 186 and 204, then the hotbar at y 226.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInv, 9 + row * 9 + col, 8 + 18 * col, 168 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInv, col, 8 + 18 * col, 226));
        }
    }

    public RalleTiaBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public boolean stillValid(Player player) {
        return blockEntity.getLevel().getBlockState(blockEntity.getBlockPos()).is(ModBlocks.SMART_CRAFTER.get())
                && player.distanceToSqr(blockEntity.getBlockPos().getX() + 0.5, blockEntity.getBlockPos().getY() + 0.5,
                        blockEntity.getBlockPos().getZ() + 0.5) <= 64.0;
    }

    /**
     * Shift-click moves a stack from the main inventory to the hotbar and back.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < MAIN_SLOTS
                ? moveItemStackTo(stack, MAIN_SLOTS, TOTAL_SLOTS, false)
                : moveItemStackTo(stack, 0, MAIN_SLOTS, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }
}
