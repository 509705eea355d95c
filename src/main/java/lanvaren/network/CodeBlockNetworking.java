package lanvaren.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * 方块实体网络处理器 — 服务端 IDE 触发。
 */
public class CodeBlockNetworking {

    public static void registerServerReceivers() {
        PayloadTypeRegistry.playC2S().register(OpenInIdePayload.ID, OpenInIdePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(OpenInIdePayload.ID, (payload, context) -> {
            context.server().execute(() -> openIdeAt(context.player().method_51469(), payload.pos()));
        });

        // 积木编辑器：客户端请求 → 服务端读文件 → 发 S2C 回应
        PayloadTypeRegistry.playC2S().register(OpenBlocklyEditorPayload.ID, OpenBlocklyEditorPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(OpenBlocklyEditorPayload.ID, (payload, context) -> {
            context.server().execute(() -> openBlocklyAt(context.player().method_51469(), payload.pos(), context.player()));
        });
    }

    private static void openIdeAt(net.minecraft.class_1937 world, net.minecraft.class_2338 pos) {
        net.minecraft.class_2586 be = world.method_8321(pos);
        if (be instanceof lanvaren.block.CodeBlockEntity cbe) {
            cbe.ensureId();
            String id = cbe.getBlockId();
            if (id.isEmpty()) return;
            java.nio.file.Path file = lanvaren.util.CodeBlockPaths.programsDir().resolve("CB_" + id + ".codescript");
            try {
                java.nio.file.Files.createDirectories(file.getParent());
                if (!java.nio.file.Files.exists(file)) java.nio.file.Files.createFile(file);
                if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN)) {
                    java.awt.Desktop.getDesktop().open(file.toFile());
                } else {
                    Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "", file.toString()});
                }
            } catch (Exception e) {
                lanvaren.LanvaRen.LOGGER.error("无法打开 IDE: {}", e.getMessage(), e);
            }
        }
    }

    private static void openBlocklyAt(net.minecraft.class_1937 world, net.minecraft.class_2338 pos, net.minecraft.class_3222 player) {
        net.minecraft.class_2586 be = world.method_8321(pos);
        if (be instanceof lanvaren.block.CodeBlockEntity cbe) {
            cbe.ensureId();
            String id = cbe.getBlockId();
            if (id.isEmpty()) return;

            // 读取已有编程文件（优先 .java，不存在时读 .codescript）
            String programText = "";
            try {
                java.nio.file.Path f = lanvaren.util.CodeBlockPaths.programsDir().resolve("CB_" + id + ".java");
                if (!java.nio.file.Files.exists(f)) {
                    f = lanvaren.util.CodeBlockPaths.programsDir().resolve("CB_" + id + ".codescript");
                }
                if (java.nio.file.Files.exists(f)) programText = java.nio.file.Files.readString(f);
            } catch (Exception ignored) {}

            // S2C 回包 → 客户端打开编辑器
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player,
                new OpenBlocklyEditorPayloadS2C(id, programText));
        }
    }

    record OpenInIdePayload(net.minecraft.class_2338 pos) implements net.minecraft.class_8710 {
        public static final net.minecraft.class_8710.class_9154<OpenInIdePayload> ID = new net.minecraft.class_8710.class_9154<>(net.minecraft.class_2960.method_60655("lanvaren", "open_in_ide"));
        public static final net.minecraft.class_9139<net.minecraft.class_2540, OpenInIdePayload> CODEC = net.minecraft.class_9139.method_56434(net.minecraft.class_2338.field_48404, OpenInIdePayload::pos, OpenInIdePayload::new);
        @Override public net.minecraft.class_8710.class_9154<? extends net.minecraft.class_8710> method_56479() { return ID; }
    }
}
