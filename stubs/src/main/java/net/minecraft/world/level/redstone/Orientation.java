// 替身：代替 Minecraft 26.1 的 Orientation（红石更新方向；替身的更新不带方向，传 null，与游戏允许的一样）。
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {}
}
