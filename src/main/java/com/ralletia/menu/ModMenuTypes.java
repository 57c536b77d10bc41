/*
 * Registers the Smart Crafter's menu type under the mod id. IMenuTypeExtension.create builds a
 * type whose client factory also receives the extra buffer the server wrote, so RalleTiaMenu's
 * buffer constructor runs on the client.
 */
package com.ralletia.menu;

import com.ralletia.RalleTiaMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {
    private ModMenuTypes() {
    }

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, RalleTiaMod.MOD_ID);

    /**
     * The client menu is built from the block position the server writes into the buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RalleTiaMenu>> SMART_CRAFTER = MENUS.register("smart_crafter",
            () -> IMenuTypeExtension.create(RalleTiaMenu::new));
}
