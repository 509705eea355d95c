// 替身：代替 Minecraft 26.1 的 ScreenRectangle。
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {}
