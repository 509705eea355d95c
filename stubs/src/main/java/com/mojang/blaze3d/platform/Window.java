// 替身：代替 Blaze3D 的 Window：大小与 GUI 缩放；没有真正的原生窗口（handle 为 0）。
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height, guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScale() { return guiScale; }
    /**
     * Rounds down here, while Minecraft's Window rounds the scaled size up.
     */
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }
    public long handle() { return 0L; }
}
