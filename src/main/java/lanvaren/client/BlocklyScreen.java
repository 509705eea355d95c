/*
 * Shows the block's Blockly editor page, served over the local HTTP port, inside an embedded
 * Chromium browser, and shows a progress screen until the browser runtime is ready. init registers
 * a completion callback on the shared initialization handle from McefBridge; the callback only
 * writes readyApi or lastError. tryCreateBrowser reads those fields and runs from init and then
 * again on every render frame, so the browser is created on the render thread. Once the browser
 * exists, its texture is drawn over the whole screen and mouse, key and character input is
 * forwarded to it, with mouse coordinates multiplied by browserScale. removed closes the browser
 * and turns IME support off.
 */
package lanvaren.client;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.dimaskama.mcef.api.MCEFApi;
import net.dimaskama.mcef.api.MCEFBrowser;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * 在游戏内打开 Blockly 图形化编辑器（MCEF 内置浏览器渲染）。
 * 编辑器页面地址为 http://127.0.0.1:&lt;port&gt;/editor.html?id=&lt;blockId&gt;。
 * 浏览器内核未就绪时显示安装/下载进度。
 */
public class BlocklyScreen extends Screen {

    private final String blockId;
    private final String program;          // 打开前用于预填编辑器的已有代码（可为空）
    private MCEFBrowser browser;
    private String status = "正在启动内置浏览器…";
    /** 内核就绪时由初始化完成回调写入，供本类从游戏主线程读取 */
    private volatile MCEFApi readyApi = null;
    /** 内核启动失败（异常类名），由回调写入 */
    private String lastError = null;

    /** 浏览器按 GUI 缩放（最多 2×）渲染以提升清晰度，并把鼠标坐标乘以该比例注入浏览器 */
    private int browserScale = 1;

    // —— 下载进度（UI 反馈）——
    /** MCEF 只给百分比、不给体积；这是 Chromium 内核包的估计大小（字节），用于算速度/剩余 */
    private static final float DL_EST_TOTAL = 180f * 1024 * 1024;
    /**
     * A value of -1 means there is no previous sample, so the next download frame only records a
     * sample and does not compute a speed.
     */
    private long dlLastTime = -1;
    private float dlLastPct = 0f;
    private float dlSpeed = 0f;          // 平滑后的下载速度（字节/秒）
    /**
     * Tracks the stage seen on the previous frame, so a stage change can reset speed sampling.
     */
    private MCEFApi.Initialization.Stage lastStage = null;

    public BlocklyScreen(String blockId, String program) {
        super(Component.literal("代码方块 · 图形化编辑器"));
        this.blockId = blockId;
        // Null is stored as "" so editorUrl can test isEmpty without a null check.
        this.program = program == null ? "" : program;
    }

    private String editorUrl() {
        StringBuilder url = new StringBuilder(
                "http://127.0.0.1:" + LanvaRenClient.httpPort + "/editor.html?id=" + blockId);
        if (!this.program.isEmpty()) {
            // For example, "a b+c" encodes to "a+b%2Bc" and then becomes "a%20b%2Bc". A literal
            // plus is already %2B, so the replace only changes encoded spaces.
            url.append("&prog=").append(
                    URLEncoder.encode(this.program, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return url.toString();
    }

    @Override
    protected void init() {
        ImeSupport.enable();
        // The callback is registered before the first attempt, so a completion that arrives after
        // this point is still recorded for a later frame.
        registerReadyCallback();
        tryCreateBrowser();
    }

    /** 内核尚未就绪时注册完成回调——只把实例或失败信息存到字段，不在回调里创建浏览器 */
    private void registerReadyCallback() {
        MCEFApi.Initialization init = McefBridge.initialization;
        // When the handle is already done, nothing is registered and tryCreateBrowser falls back
        // to MCEFApi.getInstance.
        if (init == null || init.isDone()) return;
        // This callback may run off the render thread, so it only stores results and leaves
        // browser creation to the next frame.
        init.getFuture().whenComplete((api, err) -> {
            if (err != null) {
                lastError = err.getClass().getSimpleName();
            } else {
                // 只把实例存到字段
                readyApi = api;
            }
        });
    }

    /** 仅在游戏主线程调用，安全地（只读字段）创建浏览器 */
    private void tryCreateBrowser() {
        // Runs every frame while the screen is open; once a browser exists, this is a no-op.
        if (browser != null) return;
        if (lastError != null) {
            status = "浏览器内核启动失败：" + lastError + "（请检查 MCEF Modern 是否已安装，或重启游戏重试）";
            return;
        }
        MCEFApi.Initialization init = McefBridge.initialization;
        if (init == null) {
            status = "MCEF 尚未初始化，请重启游戏后再试。";
            return;
        }
        // Status is left unchanged here because renderInitScreen draws the live stage and
        // percentage.
        if (!init.isDone()) {
            // 内核仍在准备中，下一帧再试
            return;
        }
        MCEFApi api = readyApi;
        if (api == null) {
            try {
                // 放在 try 里：绝不能让异常逃出去撞进外层渲染
                api = MCEFApi.getInstance();
            } catch (Throwable t) {
                status = "浏览器内核启动失败：" + t.getClass().getSimpleName();
                return;
            }
        }
        if (api == null) {
            status = "浏览器内核启动失败：实例为空";
            return;
        }
        try {
            browser = api.createBrowser(editorUrl(), false);
            // 把浏览器按 GUI 缩放比例（最多 2×）渲染、鼠标坐标再同比放大注入，文字更清晰。
            browserScale = 1;
            try {
                // The GUI scale is clamped to the range 1..2, so a scale of 3 gives 2. With a GUI
                // width of 427 and scale 2, the browser surface is 854 pixels wide.
                browserScale = Math.min(2,
                        Math.max(1, net.minecraft.client.Minecraft.getInstance().getWindow().getGuiScale()));
            } catch (Throwable ignore) {}
            // Math.max keeps both dimensions at least 1 even when the screen size is still 0.
            browser.resize(Math.max(1, width * browserScale), Math.max(1, height * browserScale));
            browser.setFocus(true);
        } catch (Throwable t) {
            status = "浏览器内核启动失败：" + t.getClass().getSimpleName() + " " + t.getMessage();
        }
    }

    @Override
    protected void repositionElements() {
        super.repositionElements();
        // Reuses the scale chosen at creation; browserScale is not recomputed when the window
        // resizes.
        if (browser != null) browser.resize(Math.max(1, width * browserScale), Math.max(1, height * browserScale));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        tryCreateBrowser();
        if (browser == null) {
            renderInitScreen(guiGraphics);
            return;
        }
        var view = browser.getTextureView();
        if (view != null) {
            // Draws the browser texture over the screen's full GUI size, so a surface rendered at
            // up to 2× is sampled down with linear filtering.
            guiGraphics.guiRenderState.addGuiElement(new net.minecraft.client.renderer.state.gui.BlitRenderState(
                    net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
                    net.minecraft.client.gui.render.TextureSetup.singleTexture(view,
                            com.mojang.blaze3d.systems.RenderSystem.getSamplerCache()
                                    .getClampToEdge(com.mojang.blaze3d.textures.FilterMode.LINEAR)),
                    new org.joml.Matrix3x2f(guiGraphics.pose()),
                    0, 0, this.width, this.height,
                    0f, 1f, 0f, 1f, -1,
                    guiGraphics.scissorStack.peek()
            ));
        }
        guiGraphics.requestCursor(browser.getCursorType());
    }

    private void renderInitScreen(GuiGraphicsExtractor guiGraphics) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xFF101018);
        float pct;
        String title, detail;
        // Picks a message in priority order: callback failure, missing handle, in-progress stage,
        // then the finished state.
        if (lastError != null) {
            pct = 0f;
            title = "浏览器内核启动失败：" + lastError;
            detail = "请检查 MCEF Modern 是否已安装，或重启游戏重试";
        } else {
            MCEFApi.Initialization init = McefBridge.initialization;
            if (init == null) {
                pct = 0f;
                title = "MCEF 尚未初始化，请重启游戏后再试。";
                detail = "";
            } else if (!init.isDone()) {
                pct = Math.max(0f, Math.min(1f, init.getPercentage()));
                MCEFApi.Initialization.Stage stage = init.getStage();
                // A new stage discards the running speed, so progress from the previous stage does
                // not feed the download rate.
                if (stage != lastStage) { dlLastTime = -1; dlSpeed = 0f; lastStage = stage; }
                title = stageTitle(stage, pct);
                detail = stageSpeedEta(stage, pct);
            } else {
                pct = 1f;
                title = "内核已就绪，正在打开编辑器…";
                detail = "";
            }
        }
        // The bar is at most 440 wide and keeps a margin of 80 overall, so a screen 300 wide gets
        // a bar 220 wide.
        int barW = Math.min(440, this.width - 80), barH = 20;
        int bx = (this.width - barW) / 2, by = this.height / 2 - 40;
        guiGraphics.centeredText(this.font, Math.round(pct * 100) + "%", this.width / 2, by - 24, 0xFFFFFFFF);
        guiGraphics.fill(bx - 2, by - 2, bx + barW + 2, by + barH + 2, 0xFF2A2A33);
        guiGraphics.fill(bx, by, bx + barW, by + barH, 0xFF1C1C24);
        // For example, barW 440 at pct 0.5 fills 220 pixels.
        int fillW = (int) (barW * pct);
        if (fillW > 0) {
            int col;
            if (lastError != null) col = 0xFFE05555;          // 失败：红
            else if (pct >= 0.999f) col = 0xFF3AD06A;         // 完成：绿
            else col = 0xFF4AA3FF;                              // 进度：蓝
            guiGraphics.fill(bx, by, bx + fillW, by + barH, col);
        }
        guiGraphics.centeredText(this.font, title, this.width / 2, by + barH + 12, 0xFFDDE3EA);
        if (!detail.isEmpty()) {
            guiGraphics.centeredText(this.font, detail, this.width / 2, by + barH + 30, 0xFF9AD0FF);
        }
        guiGraphics.centeredText(this.font, "代码方块 ID：" + blockId, this.width / 2, by + barH + 54, 0xFF9AA0A6);
        guiGraphics.centeredText(this.font, "按 Esc 返回游戏", this.width / 2, by + barH + 70, 0xFF9AA0A6);
    }

    /** 阶段标题文本（不含速度/时间，那部分由 stageSpeedEta 单独给）。 */
    private static String stageTitle(MCEFApi.Initialization.Stage stage, float pct) {
        return switch (stage) {
            case NOT_STARTED -> "正在准备浏览器内核…";
            case DOWNLOADING -> "首次使用需下载 Chromium 内核（约 180 MB，仅一次）：" + Math.round(pct * 100) + "%";
            case EXTRACTING -> "正在解压 Chromium 内核：" + Math.round(pct * 100) + "%";
            case INSTALL -> "正在安装 Chromium 内核：" + Math.round(pct * 100) + "%";
            case INITIALIZING -> "正在启动 Chromium 内核…";
            case DONE -> "内核已就绪，正在打开编辑器…";
        };
    }

    /**
     * 阶段的「速度 · 剩余」细节行。下载阶段基于百分比做平滑的瞬时速度 + 剩余时间（体积用
     * {@link #DL_EST_TOTAL} 估算，需向用户标明「大小为估计值」）；其它阶段给文字或留空。
     */
    private String stageSpeedEta(MCEFApi.Initialization.Stage stage, float pct) {
        if (stage != MCEFApi.Initialization.Stage.DOWNLOADING) {
            dlLastTime = -1; // 离开下载阶段就清零，下次进来重新测速
            // 非下载阶段没有速度数据，给一条简短提示即可
            return switch (stage) {
                case EXTRACTING -> "解压中（速度不可估算）";
                case INSTALL -> "安装中";
                case INITIALIZING -> "启动内核中…";
                default -> "";
            };
        }
        long now = System.currentTimeMillis();
        // A speed is computed only when there is an earlier sample and the clock has advanced.
        if (dlLastTime > 0 && now > dlLastTime) {
            float dt = (now - dlLastTime) / 1000f;
            // For example, pct going from 0.10 to 0.11 over 0.5 s is 1.8 MiB, an instant rate of
            // 3.6 MiB/s. Starting from 0, the smoothed speed becomes 1.44 MiB/s.
            float bytesNow = pct * DL_EST_TOTAL, bytesPrev = dlLastPct * DL_EST_TOTAL;
            float inst = (bytesNow - bytesPrev) / dt;
            // Rates of zero or below are ignored, so frames where the percentage has not changed
            // do not pull the smoothed speed down.
            if (inst > 0) dlSpeed = dlSpeed * 0.6f + inst * 0.4f; // 指数平滑，避免数字乱跳
        }
        dlLastTime = now;
        dlLastPct = pct;
        // Below 1024 bytes per second, no speed or remaining time is shown.
        if (dlSpeed < 1024) return "正在下载…（大小为估计值）"; // 起始几帧速度未稳定
        // For example, at pct 0.5 and 2 MiB/s, the remaining 90 MiB gives 45 seconds.
        float remain = (DL_EST_TOTAL - pct * DL_EST_TOTAL) / dlSpeed;
        return "约 " + fmtSize(dlSpeed) + "/s · 剩余约 " + fmtTime(remain) + "（大小为估计值）";
    }

    private static String fmtSize(float bytesPerSec) {
        // For example, 1572864 B/s shows as "1.5 MB" and 512000 B/s shows as "500 KB".
        if (bytesPerSec >= 1024 * 1024) return String.format("%.1f MB", bytesPerSec / (1024 * 1024));
        return String.format("%.0f KB", bytesPerSec / 1024);
    }

    private static String fmtTime(float seconds) {
        if (seconds < 1) return "不到 1 秒";
        if (seconds < 60) return String.format("%.0f 秒", seconds);
        // For example, 125.7 seconds gives m = 2 and s = 5.
        long m = (long) (seconds / 60), s = (long) (seconds - m * 60f);
        return m + " 分 " + s + " 秒";
    }

    @Override
    public void removed() {
        ImeSupport.disable();
        if (browser != null) {
            // Close failures are swallowed and the field is cleared, so input handlers fall back
            // to the default Screen behaviour.
            try { browser.close(); } catch (Throwable ignored) {}
            browser = null;
        }
        super.removed();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (browser != null) {
            // Clicks are consumed once a browser exists, so nothing underneath the screen also
            // receives them.
            browser.onMouseClicked(scaleMouse(event), doubled);
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (browser != null) {
            browser.onMouseReleased(scaleMouse(event));
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (browser != null) {
            // Only the vertical amount is passed to the browser; horizontalAmount is not
            // forwarded.
            browser.onMouseScrolled((int) (mouseX * browserScale), (int) (mouseY * browserScale), verticalAmount);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // The move is sent to the browser, and the base Screen also receives it.
        if (browser != null) browser.onMouseMoved((int) (mouseX * browserScale), (int) (mouseY * browserScale));
        super.mouseMoved(mouseX, mouseY);
    }

    // —— 鼠标坐标按浏览器缩放比例放大 ——
    private MouseButtonEvent scaleMouse(MouseButtonEvent event) {
        // At scale 1, the original event is reused instead of building a new one.
        if (browserScale <= 1) return event;
        return new MouseButtonEvent(event.x() * browserScale, event.y() * browserScale, event.buttonInfo());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is not forwarded, so it reaches Screen.keyPressed, which closes the screen.
        if (browser != null && !isEscape(event)) {
            browser.onKeyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (browser != null && !isEscape(event)) {
            browser.onKeyReleased(event);
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters are all forwarded without an Escape check, because Escape arrives as a
        // key event, not a character.
        if (browser != null) {
            browser.onCharTyped(event);
            return true;
        }
        return super.charTyped(event);
    }

    private static boolean isEscape(KeyEvent event) {
        return event.key() == GLFW.GLFW_KEY_ESCAPE;
    }

    /**
     * 不暂停游戏。
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
