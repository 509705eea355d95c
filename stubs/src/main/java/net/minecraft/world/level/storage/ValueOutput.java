// 替身：代替 Minecraft 26.1 的 ValueOutput（方块实体存档写入）。
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putString(String key, String value);
}
