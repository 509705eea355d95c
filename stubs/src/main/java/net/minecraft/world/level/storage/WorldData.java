// 替身：代替 Minecraft 26.1 的 WorldData（只用到存档名）。
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
