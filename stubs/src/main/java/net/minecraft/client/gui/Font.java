// 替身：代替 Minecraft 26.1 的 Font（只作类型；替身不渲染文字）。
package net.minecraft.client.gui;

public class Font {}
