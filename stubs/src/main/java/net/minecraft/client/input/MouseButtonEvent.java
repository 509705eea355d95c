// 替身：代替 Minecraft 26.1 的 MouseButtonEvent。
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {}
