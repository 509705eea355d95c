// 替身：代替 Minecraft 26.1 的 Component（聊天文本）。
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
