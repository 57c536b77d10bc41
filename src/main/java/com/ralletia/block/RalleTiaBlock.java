package com.ralletia.block;

import com.ralletia.block.entity.ModBlockEntities;
import com.ralletia.block.entity.RalleTiaBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Smart Crafter block. Its block entity holds all state; the block itself only opens the menu,
 * ticks the block entity on the server and shows whether it is crafting.
 */
public class RalleTiaBlock extends Block implements EntityBlock {
    public static final BooleanProperty CRAFTING = BooleanProperty.create("crafting");

    public RalleTiaBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CRAFTING, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CRAFTING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RalleTiaBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide || type != ModBlockEntities.SMART_CRAFTER.get()) return null;
        return (lvl, pos, st, be) -> ((RalleTiaBlockEntity) be).serverTick();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The position goes with the menu, so the client menu finds the same block entity.
        if (!level.isClientSide && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof RalleTiaBlockEntity be) {
            sp.openMenu(be, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Sets the crafting property only when it differs, so an unchanged state sends no block update.
     */
    public static void updateCraftingState(Level level, BlockPos pos, boolean crafting) {
        BlockState state = level.getBlockState(pos);
        if (state.hasProperty(CRAFTING) && state.getValue(CRAFTING) != crafting) {
            level.setBlock(pos, state.setValue(CRAFTING, crafting), Block.UPDATE_ALL);
        }
    }
}
