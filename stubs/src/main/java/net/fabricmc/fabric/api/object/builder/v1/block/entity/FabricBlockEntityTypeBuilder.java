// 替身：代替 Fabric API 的 FabricBlockEntityTypeBuilder。
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class FabricBlockEntityTypeBuilder<T extends BlockEntity> {
    private FabricBlockEntityTypeBuilder() {}

    /** 替身世界经 EntityBlock.newBlockEntity 创建方块实体，这里不必留住工厂。 */
    public static <T extends BlockEntity> FabricBlockEntityTypeBuilder<T> create(Factory<? extends T> factory, Block... blocks) {
        return new FabricBlockEntityTypeBuilder<>();
    }

    public BlockEntityType<T> build() {
        // The blocks given to create are dropped as well, so the type records no valid blocks,
        // unlike Fabric's builder.
        return new BlockEntityType<>();
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
