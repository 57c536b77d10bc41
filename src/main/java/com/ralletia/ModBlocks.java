/*
 * Registers the mod's blocks under its mod id through a deferred register, holding a single entry:
 * the smart crafter, a RalleTiaBlock with strength 3.5.
 */
package com.ralletia;

import com.ralletia.block.RalleTiaBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private ModBlocks() {
    }

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(RalleTiaMod.MOD_ID);

    /**
     * The supplier runs when the block registry fires, so get() on this holder is only valid after
     * registration.
     */
    public static final DeferredBlock<RalleTiaBlock> SMART_CRAFTER = BLOCKS.register("smart_crafter",
            () -> new RalleTiaBlock(BlockBehaviour.Properties.of().strength(3.5f)));
}
