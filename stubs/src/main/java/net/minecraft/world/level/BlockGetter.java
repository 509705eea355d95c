// 替身：代替 Minecraft 26.1 的 BlockGetter（按位置取方块状态与方块实体）。
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only these two lookups; Minecraft's interface also reads fluid state.
 */
public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);
}
