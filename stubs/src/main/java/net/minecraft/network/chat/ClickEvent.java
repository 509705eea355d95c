// 替身：代替 Minecraft 26.1 的 ClickEvent（打开链接、执行命令）。
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}

    record RunCommand(String command) implements ClickEvent {}
}
