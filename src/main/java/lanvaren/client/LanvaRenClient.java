/*
 * Serves the client side of the code block: a loopback-only HTTP server sends editor files from
 * the jar and writes POSTed text to CB_<id>.codescript, the MCEF bridge is started, and program
 * text sent back by the server goes to McefBridge.openEditor. Key presses are drained at the end
 * of each client tick and send the position of the block under the crosshair to the server, either
 * to fetch its program for the editor or to run it once.
 */
package lanvaren.client;

import lanvaren.LanvaRen;
import lanvaren.network.CodeBlockNetworking;
import lanvaren.network.OpenBlocklyEditorPayload;
import lanvaren.network.OpenBlocklyEditorPayloadS2C;
import lanvaren.util.CodeBlockPaths;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

/**
 * 客户端入口：启动编辑器 HTTP 服务、MCEF 内核，接收服务端回传的程序并打开编辑器，
 * 注册 B（打开图形化编辑器）与 O（手动运行一次）两个按键。
 */
public class LanvaRenClient implements ClientModInitializer {

    /** 编辑器页面所在 HTTP 服务的端口（BlocklyScreen 读取） */
    public static int httpPort;

    @Override
    public void onInitializeClient() {
        // Runs first so httpPort is set before any editor opens; if the server fails to start, the
        // error is only logged and httpPort keeps its default of 0.
        startEditorServer();

        try {
            // Catching Throwable also traps class-loading errors from the browser library, so the
            // receiver and key bindings below are still registered.
            McefBridge.init();
        } catch (Throwable t) {
            // 初始化失败：initialization 保持 null，编辑器界面会提示
            LanvaRen.LOGGER.warn("[代码方块] MCEF 初始化失败: {}", t.toString());
        }

        // 服务端回传文件内容 → 打开编辑器
        ClientPlayNetworking.registerGlobalReceiver(OpenBlocklyEditorPayloadS2C.ID,
                (payload, context) -> McefBridge.openEditor(payload.blockId(), payload.programText()));

        KeyMapping openEditor = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.lanvaren.open_editor", GLFW.GLFW_KEY_B, KeyMapping.Category.MISC));
        KeyMapping runOnce = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.lanvaren.run_once", GLFW.GLFW_KEY_O, KeyMapping.Category.MISC));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops because several presses can queue up between ticks and each sends its own
            // payload; a press while aiming at no block is used up without sending anything.
            while (openEditor.consumeClick()) {
                BlockPos pos = targetBlock(client);
                if (pos != null) ClientPlayNetworking.send(new OpenBlocklyEditorPayload(pos));
            }
            while (runOnce.consumeClick()) {
                BlockPos pos = targetBlock(client);
                if (pos != null) ClientPlayNetworking.send(new CodeBlockNetworking.RunProgramPayload(pos));
            }
        });
    }

    /** 准星对准的方块位置；没对准方块时为 null */
    private static BlockPos targetBlock(Minecraft client) {
        // The instanceof test also covers a null hitResult and entity hits, and both give null.
        if (client.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            return hit.getBlockPos();
        }
        return null;
    }

    // ---------- 编辑器 HTTP 服务（仅本机 127.0.0.1） ----------

    private static void startEditorServer() {
        try {
            // The loopback address keeps the server reachable only from this machine; port 0 lets
            // the system pick a free port, which is read back below.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", LanvaRenClient::handle);
            server.start();
            httpPort = server.getAddress().getPort();
            LanvaRen.LOGGER.info("[代码方块] 编辑器服务: http://127.0.0.1:{}/editor.html", httpPort);
        } catch (IOException e) {
            LanvaRen.LOGGER.error("[代码方块] 编辑器服务启动失败: {}", e.getMessage());
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/save") && ex.getRequestMethod().equals("POST")) {
                save(ex);
                return;
            }
            // 页面与 Blockly 文件都在 jar 的 assets/lanvaren/editor 下
            InputStream in = path.contains("..") ? null
                    : LanvaRenClient.class.getResourceAsStream("/assets/lanvaren/editor" + path);
            if (in == null) {
                reply(ex, 404, "text/plain", "not found");
                return;
            }
            byte[] body;
            try (in) { body = in.readAllBytes(); }
            String type = path.endsWith(".html") ? "text/html; charset=utf-8"
                    : path.endsWith(".js") ? "application/javascript; charset=utf-8"
                    : path.endsWith(".svg") ? "image/svg+xml" : "application/octet-stream";
            send(ex, 200, type, body);
        }
    }

    /** 保存：把页面代码窗格的文本写成 CB_<id>.codescript，方块 20 tick 内会运行它 */
    private static void save(HttpExchange ex) throws IOException {
        String id = null;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            // Only the value is URL-decoded, and when id appears twice the last one wins, so
            // ?id=0a1b2c3d4e&id=zz yields zz and is rejected.
            for (String kv : query.split("&")) {
                if (kv.startsWith("id=")) id = URLDecoder.decode(kv.substring(3), StandardCharsets.UTF_8);
            }
        }
        // Exactly ten lowercase hex digits, which keeps slashes and dots out of the file name
        // built below.
        if (id == null || !id.matches("[0-9a-f]{10}")) {
            reply(ex, 400, "text/plain", "无效的代码方块 id");
            return;
        }
        byte[] text;
        try (InputStream in = ex.getRequestBody()) { text = in.readAllBytes(); }
        Path dir = CodeBlockPaths.programsDir();
        Files.createDirectories(dir);
        // Default options create the file or truncate an existing one, so each save replaces the
        // block's previous program.
        Files.write(dir.resolve("CB_" + id + ".codescript"), text);
        reply(ex, 200, "text/plain", "已保存");
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
