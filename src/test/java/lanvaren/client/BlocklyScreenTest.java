/*
 * Opens the block editor screen under three MCEF states: never started, downloading and then
 * failing, and ready. It checks the texts drawn, the browser's URL and size, how input is
 * forwarded, and what Escape does.
 */
package lanvaren.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.dimaskama.mcef.api.MCEFApi;
import net.dimaskama.mcef.api.MCEFBrowser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class BlocklyScreenTest {
    /**
     * Draws one frame and returns the texts drawn, in order.
     */
    static List<String> render(BlocklyScreen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        screen.extractRenderState(g, 0, 0, 0f);
        return g.texts;
    }

    static BlocklyScreen open() {
        BlocklyScreen screen = new BlocklyScreen("abcdef0123", "cout(1, 2);");
        Minecraft.getInstance().setScreenAndShow(screen);
        return screen;
    }

    @Test
    void showsProgressUntilMcefIsReadyThenForwardsScaledInputAndClosesOnEsc() throws Exception {
        McefBridge.initialization = null;
        assertTrue(render(open()).contains("MCEF 尚未初始化，请重启游戏后再试。"));

        CompletableFuture<MCEFApi> future = new CompletableFuture<>();
        // DOWNLOADING at 0.25 is drawn as 25%, followed by the download hint.
        McefBridge.initialization = new MCEFApi.Initialization(MCEFApi.Initialization.Stage.DOWNLOADING, 0.25f, future);
        BlocklyScreen loading = open();
        List<String> texts = render(loading);
        assertEquals("25%", texts.get(0));
        assertTrue(texts.get(1).startsWith("首次使用需下载 Chromium 内核"), texts.get(1));
        // A failed start is reported by the exception's simple class name.
        future.completeExceptionally(new IllegalStateException());
        assertTrue(render(loading).contains("浏览器内核启动失败：IllegalStateException"));

        McefBridge.initialization = MCEFApi.initialize();
        BlocklyScreen screen = open();
        // The browser field is private, so the test reads it by reflection.
        var field = BlocklyScreen.class.getDeclaredField("browser");
        field.setAccessible(true);
        MCEFBrowser browser = (MCEFBrowser) field.get(screen);
        // The program travels URL-encoded in prog, to the port of the client's local HTTP server.
        assertEquals("http://127.0.0.1:" + LanvaRenClient.httpPort + "/editor.html?id=abcdef0123&prog=cout%281%2C%202%29%3B",
                browser.url);
        assertEquals(List.of(854, 480), List.of(browser.width, browser.height)); // GUI 缩放 2×
        // Coordinates are doubled to match the 2x scale: a click at 10,20 arrives at 20,40, and a
        // move to 3,4 becomes 6,8.
        screen.mouseClicked(new MouseButtonEvent(10, 20, new MouseButtonInfo(0, 0)), false);
        screen.mouseMoved(3, 4);
        screen.keyPressed(new KeyEvent(65, 0, 0));
        assertEquals(List.of("click 20 40", "move 6 8", "key 65"), browser.input);
        screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
        assertNull(Minecraft.getInstance().screen);
        assertTrue(browser.closed);
    }
}
