// 替身：代替 Minecraft 26.1 的 ServerGamePacketListenerImpl（玩家的连接）：发给玩家的标题打印到标准输出。
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;

public class ServerGamePacketListenerImpl {
    public void send(Packet<?> packet) {
        // Other packet types are silently dropped here.
        if (packet instanceof ClientboundSetTitleTextPacket title) System.out.println("[title] " + title.text().getString());
    }
}
