// 替身：代替 Minecraft 26.1 的 ClientGamePacketListener（只作类型）。
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
