/*
 * Declares the mod's creative inventory tab through a deferred register that the mod constructor
 * attaches to the mod event bus; the tab lists only the smart crafter block and uses it as its
 * icon.
 */
package com.ralletia;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTab {
    private ModCreativeTab() {
    }

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, RalleTiaMod.MOD_ID);

    /**
     * Icon and contents are suppliers, so the block holder is read only when the tab is built or
     * shown, after registration has filled it.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SMART_CRAFTER_TAB = TABS.register("smart_crafter_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ralletia"))
                    .icon(() -> new ItemStack(ModBlocks.SMART_CRAFTER.get()))
                    .displayItems((params, output) -> {
                        output.accept(new ItemStack(ModBlocks.SMART_CRAFTER.get()));
                    })
                    .build());
}
