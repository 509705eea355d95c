// 替身：代替 Minecraft 26.1 的 ClientboundSetTitleTextPacket：屏幕中间的大标题。
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {}
