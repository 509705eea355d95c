// 替身：代替 Minecraft 26.1 的 BlockEntityType（只作类型；替身世界经 EntityBlock.newBlockEntity 创建方块实体）。
package net.minecraft.world.level.block.entity;

public final class BlockEntityType<T extends BlockEntity> {}
