// 替身：代替 Minecraft 26.1 的客户端 Minecraft：窗口、准星目标、当前界面，客户端线程每秒 20 tick
// （执行排队任务、触发 END_CLIENT_TICK、让当前界面提交绘制内容）。
package net.minecraft.client;

import java.util.concurrent.LinkedBlockingQueue;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /**
     * The window size is fixed at 854×480 with GUI scale 2, so every screen is laid out at
     * 427×240.
     */
    private final Window window = new Window(854, 480, 2);
    public final Font font = new Font();
    public volatile HitResult hitResult;
    public volatile Screen screen;
    private volatile MinecraftServer server;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    public MinecraftServer getSingleplayerServer() { return server; }

    public void execute(Runnable task) { tasks.add(task); }

    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            System.out.println("[screen] " + next.getTitle().getString());
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void setScreenAndShow(Screen next) { setScreen(next); }

    /** 连上单人游戏的服务端并启动客户端线程。 */
    public void start(MinecraftServer server) {
        this.server = server;
        Thread t = new Thread(this::run, "Render thread");
        t.setDaemon(true);
        t.start();
    }

    private void run() {
        while (true) {
            try {
                long next = System.currentTimeMillis() + 50;
                Runnable task;
                while ((task = tasks.poll()) != null) task.run();
                for (ClientTickEvents.EndTick h : ClientTickEvents.END_CLIENT_TICK.handlers()) h.onEndTick(this);
                // Called once per tick with mouse position 0,0 and partial tick 0, not with the
                // real pointer position each frame as in Minecraft.
                if (screen != null) screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0f);
                Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
