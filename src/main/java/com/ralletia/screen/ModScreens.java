/*
 * During the screen registration event, links the smart crafter menu type to RalleTiaScreen, so
 * that menu is shown with that screen.
 */
package com.ralletia.screen;

import com.ralletia.menu.ModMenuTypes;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class ModScreens {
    private ModScreens() {}

    public static void register(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.SMART_CRAFTER.get(),
                RalleTiaScreen::new);
    }
}
