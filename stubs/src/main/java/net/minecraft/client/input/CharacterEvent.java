// 替身：代替 Minecraft 26.1 的 CharacterEvent。
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {}
