// 替身：代替 Fabric API 的 ServerPlayNetworking：服务端接收器与发往客户端的负载（进程内的一条连接）。
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // The player argument is ignored: every payload goes to the one client in this process,
        // while Fabric sends it over that player's own connection.
        ClientPlayNetworking.receive(PayloadTypeRegistry.playS2C().transfer(payload));
    }

    /** 客户端发来的负载：解码后在服务端线程交给登记的接收器。 */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload decoded = PayloadTypeRegistry.playC2S().transfer(payload);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(decoded.type());
        if (handler == null) throw new IllegalStateException("服务端没有这个负载的接收器：" + decoded.type().id());
        server.execute(() -> handler.receive(decoded, new Context(server, player)));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {}
}
