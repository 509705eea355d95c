/*
 * Starts the mod and a server, places a code block, and hands an open-in-IDE payload to the server
 * receiver as if the player had sent it; the block's script file must then exist and be empty.
 */
package lanvaren.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lanvaren.LanvaRen;
import lanvaren.block.CodeBlockEntity;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** open_in_ide 没有按键会发，直接把负载交给服务端的接收器。 */
class OpenInIdeTest {
    @Test
    void openInIdeCreatesTheBlocksScriptFile(@TempDir Path dir) throws Exception {
        new LanvaRen().onInitialize();
        MinecraftServer server = new MinecraftServer(dir, "world");
        server.start();
        BlockPos pos = new BlockPos(0, 0, 0);
        server.execute(() -> server.overworld().setBlock(pos, LanvaRen.CODE_BLOCK.defaultBlockState(), 3));
        // Delivered straight to the server-side receiver as coming from the server's player.
        ServerPlayNetworking.receive(server, server.getPlayer(), new CodeBlockNetworking.OpenInIdePayload(pos));
        CompletableFuture<String> id = new CompletableFuture<>();
        server.execute(() -> server.execute(() -> // 排在接收器转交的任务之后
                id.complete(((CodeBlockEntity) server.overworld().getBlockEntity(pos)).getBlockId())));
        Path file = dir.resolve("saves/world/res/program/CB_" + id.get(5, TimeUnit.SECONDS) + ".codescript");
        server.halt();
        assertEquals("", Files.readString(file));
    }
}
