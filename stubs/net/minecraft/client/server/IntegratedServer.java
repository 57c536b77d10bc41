// Stand-in for the integrated server: a server level, a client level and one player on each side.
package net.minecraft.client.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class IntegratedServer {
    public final ServerLevel serverLevel = new ServerLevel(Bootstrap.RECIPES);
    public final ClientLevel clientLevel = new ClientLevel(Bootstrap.RECIPES);
    public final ServerPlayer player = new ServerPlayer(serverLevel, new Vec3(0.5, 0, 0.5));
    public final LocalPlayer localPlayer = new LocalPlayer(clientLevel, player);
    private final Minecraft minecraft;

    /** Boots the game if needed and makes this world the client's. */
    public IntegratedServer(Minecraft minecraft) {
        Bootstrap.bootStrap();
        this.minecraft = minecraft;
        player.client = localPlayer;
        ClientPacketListener connection = new ClientPacketListener(clientLevel, player);
        serverLevel.client = connection;
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        minecraft.connection = connection;
    }

    public void place(BlockPos pos, Block block) {
        serverLevel.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The player right-clicks the block with an empty hand, on the server as the game sends it. */
    public InteractionResult use(BlockPos pos) {
        // Calls the block state directly, so the steps the game takes first on a right-click, such
        // as posting NeoForge's right-click-block event, do not happen in this stub.
        return serverLevel.getBlockState(pos).useWithoutItem(serverLevel, player, new BlockHitResult(pos));
    }

    /** Block-entity tickers on both sides, the open menu's validity, then the open screen's tick. */
    public void tick() {
        // Both sides tick here in one call on the caller's thread, one after the other, while
        // Minecraft's integrated server ticks on its own thread apart from the client.
        serverLevel.tickBlockEntities();
        clientLevel.tickBlockEntities();
        if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
            player.closeContainer();
            minecraft.setScreen(null);
        }
        minecraft.tickScreen();
    }

    /** Saves every block and block entity through NBT bytes and loads them into a fresh world. */
    public IntegratedServer reload() throws IOException {
        minecraft.setScreen(null);
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        Map<BlockPos, byte[]> saved = new LinkedHashMap<>();
        for (BlockEntity be : serverLevel.getBlockEntities()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.write(be.saveWithoutMetadata(serverLevel.registryAccess()), new DataOutputStream(bytes));
            saved.put(be.getBlockPos(), bytes.toByteArray());
        }
        serverLevel.forEachBlock(states::put);
        IntegratedServer fresh = new IntegratedServer(minecraft);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            fresh.player.getInventory().setItem(i, player.getInventory().getItem(i));
        }
        states.forEach((pos, state) -> fresh.serverLevel.setBlock(pos, state, Block.UPDATE_ALL));
        for (Map.Entry<BlockPos, byte[]> e : saved.entrySet()) {
            CompoundTag tag = NbtIo.read(new DataInputStream(new ByteArrayInputStream(e.getValue())));
            BlockEntity be = fresh.serverLevel.getBlockEntity(e.getKey());
            be.loadWithComponents(tag, fresh.serverLevel.registryAccess());
            fresh.serverLevel.sendBlockUpdated(e.getKey(), be.getBlockState(), be.getBlockState(), Block.UPDATE_ALL);
        }
        return fresh;
    }

    public void logout() {
        minecraft.setScreen(null);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }
}
