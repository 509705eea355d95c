package lanvaren.network;

/**
 * 积木编辑器：客户端 → 服务端，请求服务端发 S2C 回传文件。
 */
public record OpenBlocklyEditorPayload(net.minecraft.class_2338 pos) implements net.minecraft.class_8710 {
    public static final net.minecraft.class_8710.class_9154<OpenBlocklyEditorPayload> ID =
        new net.minecraft.class_8710.class_9154<>(net.minecraft.class_2960.method_60655("lanvaren", "open_blockly_editor"));
    public static final net.minecraft.class_9139<net.minecraft.class_2540, OpenBlocklyEditorPayload> CODEC =
        net.minecraft.class_9139.method_56434(net.minecraft.class_2338.field_48404, OpenBlocklyEditorPayload::pos, OpenBlocklyEditorPayload::new);
    @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return ID; }
}
