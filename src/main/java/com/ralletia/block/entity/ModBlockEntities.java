/*
 * Registers the smart_crafter block entity type in the ralletia namespace through a deferred
 * register. The builder runs inside a supplier, so ModBlocks.SMART_CRAFTER is resolved only when
 * the registry fills, and RalleTiaBlockEntity's constructor reads the finished type back from
 * SMART_CRAFTER.
 */
package com.ralletia.block.entity;

import com.ralletia.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    private ModBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ralletia");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RalleTiaBlockEntity>> SMART_CRAFTER =
            BLOCK_ENTITIES.register("smart_crafter", () ->
                    BlockEntityType.Builder.of(RalleTiaBlockEntity::new,
                            ModBlocks.SMART_CRAFTER.get()).build(null));
}
