// 替身：代替 Minecraft 26.1 的 BlockHitResult（准星指向某个方块）。
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Always reports BLOCK; Minecraft's gives MISS for a miss result.
 */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;

    public BlockHitResult(BlockPos pos) { this.pos = pos; }

    public BlockPos getBlockPos() { return pos; }

    @Override public Type getType() { return Type.BLOCK; }
}
