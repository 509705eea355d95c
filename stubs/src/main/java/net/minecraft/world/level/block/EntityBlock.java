// 替身：代替 Minecraft 26.1 的 EntityBlock（放置时创建方块实体的方块）。
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lacks Minecraft's default getTicker and getListener hooks.
 */
public interface EntityBlock {
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
