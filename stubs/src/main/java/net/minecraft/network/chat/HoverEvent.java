// 替身：代替 Minecraft 26.1 的 HoverEvent（悬停显示文本）。
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
