// Stand-in for Minecraft's ServerLevel: mirrors block changes to the client and prints sounds and particles.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    /** The connection of the one client, set by the integrated server. */
    public ClientPacketListener client;

    public ServerLevel(RecipeManager recipeManager) {
        super(false, recipeManager);
    }

    /** The client gets the new state, and a new block entity's first data from its update tag. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean newBlock = getBlockState(pos).getBlock() != state.getBlock();
        super.setBlock(pos, state, flags);
        if (client != null) {
            client.getLevel().setBlock(pos, state, flags);
            BlockEntity be = getBlockEntity(pos);
            BlockEntity clientBe = client.getLevel().getBlockEntity(pos);
            if (newBlock && be != null && clientBe != null) clientBe.loadWithComponents(be.getUpdateTag(registryAccess()), registryAccess());
        }
        // This always returns true. Minecraft returns false when the position is out of bounds or
        // the state does not change.
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        if (client == null || be == null) return;
        Packet<?> packet = be.getUpdatePacket();
        if (packet instanceof ClientboundBlockEntityDataPacket data) client.handleBlockEntityData(data);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // This prints instead of sending packets, and it returns the requested count where
        // Minecraft returns how many players were sent the particles.
        System.out.printf("[particles] %s x%d at %.1f %.1f %.1f%n", type, count, x, y, z);
        return count;
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound] " + sound.location() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }
}
