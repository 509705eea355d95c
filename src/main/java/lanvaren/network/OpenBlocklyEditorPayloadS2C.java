/*
 * Server-to-client reply that passes a code block's id and its program text to the client for the
 * block editor, using a hand-written codec that bounds the text length.
 */
package lanvaren.network;

/**
 * 积木编辑器：服务端 → 客户端，回传文件内容。
 */
public record OpenBlocklyEditorPayloadS2C(String blockId, String programText) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
    public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<OpenBlocklyEditorPayloadS2C> ID =
        new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(net.minecraft.resources.Identifier.fromNamespaceAndPath("lanvaren", "open_blockly_editor_s2c"));
    /** 程序文字的长度上限：单个 S2C 自定义包至多 1 MiB，文字不会比这更长。 */
    private static final int MAX_TEXT = 1 << 20;
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, OpenBlocklyEditorPayloadS2C> CODEC =
        new net.minecraft.network.codec.StreamCodec<>() {
            @Override public OpenBlocklyEditorPayloadS2C decode(net.minecraft.network.FriendlyByteBuf buf) {
                String id = buf.readUtf();
                // Reads must follow the write order: id first, then text. The text uses MAX_TEXT
                // characters as its limit instead of the library's much smaller default; the id
                // keeps the default.
                String text = buf.readUtf(MAX_TEXT);
                return new OpenBlocklyEditorPayloadS2C(id, text);
            }
            @Override public void encode(net.minecraft.network.FriendlyByteBuf buf, OpenBlocklyEditorPayloadS2C payload) {
                buf.writeUtf(payload.blockId());
                // A null text is written as empty, so a decoded payload never holds null text.
                // Text longer than MAX_TEXT makes writeUtf throw instead of sending a shortened
                // string.
                buf.writeUtf(payload.programText() != null ? payload.programText() : "", MAX_TEXT);
            }
        };
    @Override public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() { return ID; }
}
