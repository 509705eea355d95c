// 替身：代替 Minecraft 26.1 的 MouseButtonInfo。
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {}
