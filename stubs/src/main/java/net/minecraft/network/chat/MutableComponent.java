// 替身：代替 Minecraft 26.1 的 MutableComponent（带样式的文本）。
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent withStyle(Style style) {
        // Replaces; Minecraft merges onto the current style.
        this.style = style;
        return this;
    }

    @Override public String getString() { return text; }
    @Override public Style getStyle() { return style; }
}
