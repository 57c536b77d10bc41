/*
 * Registers the smart crafter's block item through a deferred register that the mod constructor
 * attaches to the mod event bus.
 */
package com.ralletia;

import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {
    }

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(RalleTiaMod.MOD_ID);

    public static final DeferredItem<?> SMART_CRAFTER = ITEMS.registerSimpleBlockItem("smart_crafter", ModBlocks.SMART_CRAFTER);
}
