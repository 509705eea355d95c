/*
 * Carries one block position as a custom network payload, with a fixed namespaced type and a codec
 * that writes only that position.
 */
package lanvaren.network;

/**
 * 积木编辑器：客户端 → 服务端，请求服务端发 S2C 回传文件。
 */
public record OpenBlocklyEditorPayload(net.minecraft.core.BlockPos pos) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
    /**
     * The payload is registered and routed by this type, and type() returns it.
     */
    public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<OpenBlocklyEditorPayload> ID =
        new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(net.minecraft.resources.Identifier.fromNamespaceAndPath("lanvaren", "open_blockly_editor"));
    /**
     * Writes pos with the standard block-position codec, and on read rebuilds the record through
     * its constructor.
     */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, OpenBlocklyEditorPayload> CODEC =
        net.minecraft.network.codec.StreamCodec.composite(net.minecraft.core.BlockPos.STREAM_CODEC, OpenBlocklyEditorPayload::pos, OpenBlocklyEditorPayload::new);
    @Override public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() { return ID; }
}
