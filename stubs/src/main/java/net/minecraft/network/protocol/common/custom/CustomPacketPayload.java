// 替身：代替 Minecraft 26.1 的 CustomPacketPayload（自定义网络负载及其类型）。
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {}
}
