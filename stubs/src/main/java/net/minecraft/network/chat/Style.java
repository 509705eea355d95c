// 替身：代替 Minecraft 26.1 的 Style（颜色、下划线、点击与悬停事件）。
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(ChatFormatting c) { return new Style(c, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean u) { return new Style(color, u, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, underlined, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, underlined, clickEvent, e); }
    public ClickEvent getClickEvent() { return clickEvent; }
}
