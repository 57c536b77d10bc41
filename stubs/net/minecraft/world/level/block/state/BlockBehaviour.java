// Stand-in for Minecraft's BlockBehaviour: the block properties and the right-click hook.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        float destroyTime;
        int signal;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            // Only the destroy time is set in this stub; in Minecraft strength(f) also sets the
            // explosion resistance to f.
            this.destroyTime = strength;
            return this;
        }

        /** The redstone signal the block gives to every neighbour. */
        public Properties signal(int signal) {
            this.signal = signal;
            return this;
        }

        public int signal() {
            return signal;
        }
    }
}
