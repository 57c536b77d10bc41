// Stand-in for Minecraft's ServerPlayer: opens menus on the server and, through the client player, their screens.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private int containerCounter;
    /** The client side of this player, set by the integrated server. */
    public LocalPlayer client;

    public ServerPlayer(ServerLevel level, Vec3 position) {
        super(level, position, null);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** NeoForge's openMenu with extra data: the position goes to the client menu's factory. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        int id = ++containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        containerMenu = menu;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeBlockPos(pos);
        if (client != null) client.openScreen(menu.getType(), id, provider.getDisplayName(), buf);
        return OptionalInt.of(id);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }
}
