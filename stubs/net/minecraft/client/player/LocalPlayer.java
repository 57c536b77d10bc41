// Stand-in for Minecraft's LocalPlayer: the client player, sharing the server player's inventory and position.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.position(), server.getInventory());
        this.server = server;
    }

    @Override
    public Vec3 position() {
        return server.position();
    }

    /** The client half of opening a menu: the menu from the type's factory, then its bound screen. */
    public void openScreen(MenuType<?> type, int containerId, Component title, FriendlyByteBuf buf) {
        AbstractContainerMenu menu = type.create(containerId, getInventory(), buf);
        containerMenu = menu;
        Minecraft.getInstance().setScreen(MenuScreens.create(type, menu, getInventory(), title));
    }
}
