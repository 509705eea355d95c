package lanvaren.network;

/**
 * 积木编辑器：服务端 → 客户端，回传文件内容。
 */
public record OpenBlocklyEditorPayloadS2C(String blockId, String programText) implements net.minecraft.class_8710 {
    public static final net.minecraft.class_8710.class_9154<OpenBlocklyEditorPayloadS2C> ID =
        new net.minecraft.class_8710.class_9154<>(net.minecraft.class_2960.method_60655("lanvaren", "open_blockly_editor_s2c"));
    public static final net.minecraft.class_9139<net.minecraft.class_2540, OpenBlocklyEditorPayloadS2C> CODEC =
        new net.minecraft.class_9139<>() {
            @Override public OpenBlocklyEditorPayloadS2C decode(net.minecraft.class_2540 buf) {
                String id = buf.method_19772();
                String text = buf.method_19772();
                return new OpenBlocklyEditorPayloadS2C(id, text);
            }
            @Override public void encode(net.minecraft.class_2540 buf, OpenBlocklyEditorPayloadS2C payload) {
                buf.method_10814(payload.blockId());
                buf.method_10814(payload.programText() != null ? payload.programText() : "");
            }
        };
    @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return ID; }
}
