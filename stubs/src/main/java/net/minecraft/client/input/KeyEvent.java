// 替身：代替 Minecraft 26.1 的 KeyEvent。
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
