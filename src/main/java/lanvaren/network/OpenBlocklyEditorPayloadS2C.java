package lanvaren.network;

/**
 * 积木编辑器：服务端 → 客户端，回传文件内容。
 */
public record OpenBlocklyEditorPayloadS2C(String blockId, String programText) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
    public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<OpenBlocklyEditorPayloadS2C> ID =
        new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(net.minecraft.resources.Identifier.fromNamespaceAndPath("lanvaren", "open_blockly_editor_s2c"));
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, OpenBlocklyEditorPayloadS2C> CODEC =
        new net.minecraft.network.codec.StreamCodec<>() {
            @Override public OpenBlocklyEditorPayloadS2C decode(net.minecraft.network.FriendlyByteBuf buf) {
                String id = buf.readUtf();
                String text = buf.readUtf();
                return new OpenBlocklyEditorPayloadS2C(id, text);
            }
            @Override public void encode(net.minecraft.network.FriendlyByteBuf buf, OpenBlocklyEditorPayloadS2C payload) {
                buf.writeUtf(payload.blockId());
                buf.writeUtf(payload.programText() != null ? payload.programText() : "");
            }
        };
    @Override public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() { return ID; }
}
