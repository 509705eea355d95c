/*
 * Handles three client-to-server requests about a code block at a given position: opening its
 * program file in the host's default editor, fetching its program text so the client can open the
 * block editor, and rerunning it once. Each receiver moves onto the server thread, checks that the
 * player can reach the position, then acts on the code block entity found there. Block-editor
 * requests are answered with an OpenBlocklyEditorPayloadS2C carrying the block id and the file
 * text. registerServerReceivers must run during server-side setup, before any of these packets can
 * arrive.
 */
package lanvaren.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * 方块实体网络处理器 — 服务端 IDE 触发。
 */
public class CodeBlockNetworking {

    /**
     * Each payload type is registered with the type registry before its receiver is attached,
     * because Fabric requires the type to be known first.
     */
    public static void registerServerReceivers() {
        PayloadTypeRegistry.playC2S().register(OpenInIdePayload.ID, OpenInIdePayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(OpenInIdePayload.ID, (payload, context) -> {
            // Network callbacks arrive off the main server thread, so execute queues the work and
            // the reach check and block-entity access run on the server thread. The 1.0 argument
            // widens the player's interaction range by one block. Requests for positions out of
            // reach are dropped without a reply.
            context.server().execute(() -> {
                if (context.player().canInteractWithBlock(payload.pos(), 1.0)) openIdeAt(context.player().level(), payload.pos());
            });
        });

        // 积木编辑器：客户端请求 → 服务端读文件 → 发 S2C 回应
        PayloadTypeRegistry.playC2S().register(OpenBlocklyEditorPayload.ID, OpenBlocklyEditorPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(OpenBlocklyEditorPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                if (context.player().canInteractWithBlock(payload.pos(), 1.0)) openBlocklyAt(context.player().level(), payload.pos(), context.player());
            });
        });
        // Only the reply type is registered here; the server needs it to encode the packet sent
        // from openBlocklyAt.
        PayloadTypeRegistry.playS2C().register(OpenBlocklyEditorPayloadS2C.ID, OpenBlocklyEditorPayloadS2C.CODEC);

        // 手动运行一次（O 键）：服务端对该位置（玩家够得着的）代码方块调用 rerunProgram
        PayloadTypeRegistry.playC2S().register(RunProgramPayload.ID, RunProgramPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RunProgramPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                // If the position holds no CodeBlockEntity, the request does nothing.
                if (context.player().canInteractWithBlock(payload.pos(), 1.0)
                        && context.player().level().getBlockEntity(payload.pos()) instanceof lanvaren.block.CodeBlockEntity cbe) cbe.rerunProgram();
            });
        });
    }

    /**
     * Resolves the block's program file under the programs directory; for example, id "abc" gives
     * CB_abc.codescript. It creates the directory and an empty file if they are absent, then opens
     * the file with the desktop handler of the machine running this code.
     */
    private static void openIdeAt(net.minecraft.world.level.Level world, net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(pos);
        if (be instanceof lanvaren.block.CodeBlockEntity cbe) {
            cbe.ensureId();
            String id = cbe.getBlockId();
            // An empty id still left after ensureId gives no file name, so the request is
            // abandoned.
            if (id.isEmpty()) return;
            java.nio.file.Path file = lanvaren.util.CodeBlockPaths.programsDir().resolve("CB_" + id + ".codescript");
            try {
                java.nio.file.Files.createDirectories(file.getParent());
                if (!java.nio.file.Files.exists(file)) java.nio.file.Files.createFile(file);
                // Desktop OPEN is preferred. Otherwise the Windows shell start command is used,
                // and its empty argument fills start's window-title slot so the path is taken as
                // the target.
                if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN)) {
                    java.awt.Desktop.getDesktop().open(file.toFile());
                } else {
                    Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "", file.toString()});
                }
            } catch (Exception e) {
                // Any filesystem or launch failure is logged and the request is otherwise ignored.
                lanvaren.LanvaRen.LOGGER.error("无法打开 IDE: {}", e.getMessage(), e);
            }
        }
    }

    /**
     * Prefers CB_<id>.java over CB_<id>.codescript. It replies to the requesting player even when
     * neither file exists or reading fails; the text is then empty, so the editor opens blank.
     */
    private static void openBlocklyAt(net.minecraft.world.level.Level world, net.minecraft.core.BlockPos pos, net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.world.level.block.entity.BlockEntity be = world.getBlockEntity(pos);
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

    /**
     * Client request to open the block's program file; the codec writes only the position.
     */
    record OpenInIdePayload(net.minecraft.core.BlockPos pos) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
        public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<OpenInIdePayload> ID = new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(net.minecraft.resources.Identifier.fromNamespaceAndPath("lanvaren", "open_in_ide"));
        public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, OpenInIdePayload> CODEC = net.minecraft.network.codec.StreamCodec.composite(net.minecraft.core.BlockPos.STREAM_CODEC, OpenInIdePayload::pos, OpenInIdePayload::new);
        @Override public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() { return ID; }
    }

    /**
     * Request to run the block's program once. Unlike OpenInIdePayload it is public, so code
     * outside this package can build it.
     */
    public record RunProgramPayload(net.minecraft.core.BlockPos pos) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
        public static final net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<RunProgramPayload> ID = new net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<>(net.minecraft.resources.Identifier.fromNamespaceAndPath("lanvaren", "run_program"));
        public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.FriendlyByteBuf, RunProgramPayload> CODEC = net.minecraft.network.codec.StreamCodec.composite(net.minecraft.core.BlockPos.STREAM_CODEC, RunProgramPayload::pos, RunProgramPayload::new);
        @Override public net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() { return ID; }
    }
}
