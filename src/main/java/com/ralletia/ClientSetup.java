package com.ralletia;

import com.ralletia.screen.ModScreens;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-side setup hook called from the mod entry point's event listener.
 */
public final class ClientSetup {
    private ClientSetup() {
    }

    /**
     * Hands the event to ModScreens, which binds menu types to their screens.
     */
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        ModScreens.register(event);
    }
}
