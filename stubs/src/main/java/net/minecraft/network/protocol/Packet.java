// 替身：代替 Minecraft 26.1 的 Packet（只作类型）。
package net.minecraft.network.protocol;

public interface Packet<T> {}
