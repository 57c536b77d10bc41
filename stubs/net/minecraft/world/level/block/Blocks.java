// Stand-in for Minecraft's Blocks: the few vanilla blocks the mod and its jobs need.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Properties.of()));
    /**
     * Each block here is built from Properties.of() alone, so, unlike Minecraft, where stone,
     * logs, furnaces and the rest have their own hardness, sound and map colour, all of these
     * blocks carry default properties.
     */
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().signal(15)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of()));
    public static final Block FURNACE = register("furnace", new Block(Properties.of()));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(Properties.of()));
    public static final Block SMOKER = register("smoker", new Block(Properties.of()));
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of()));
    public static final Block STONECUTTER = register("stonecutter", new Block(Properties.of()));
    public static final Block SMITHING_TABLE = register("smithing_table", new Block(Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of()));

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }

    public static class ChestBlock extends Block implements EntityBlock {
        public ChestBlock(Properties properties) {
            super(properties);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new ChestBlockEntity(BlockEntityType.CHEST, pos, state);
        }
    }
}
