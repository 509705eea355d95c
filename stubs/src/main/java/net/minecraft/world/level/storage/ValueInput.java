// 替身：代替 Minecraft 26.1 的 ValueInput（方块实体存档读取）。
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String def);
}
