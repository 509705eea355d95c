// 替身：代替 Minecraft 26.1 的 HolderLookup（只用到 Provider 这个类型）。
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
