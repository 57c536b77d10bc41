// Stand-in for Minecraft's ClientPacketListener: the client end of the integrated server's connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener implements ClientGamePacketListener {
    private final ClientLevel level;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ClientLevel level, ServerPlayer serverPlayer) {
        this.level = level;
        this.serverPlayer = serverPlayer;
    }

    public ClientLevel getLevel() {
        return level;
    }

    /** A custom payload goes through its codec to the handler registered for it, with the server player. */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            PayloadRegistrar.deliverToServer(custom.payload(), () -> serverPlayer);
        }
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = level.getBlockEntity(packet.getPos());
        if (be != null && !packet.getTag().isEmpty()) be.loadWithComponents(packet.getTag(), level.registryAccess());
    }
}
