// 替身：代替 Minecraft 26.1 的 ChatFormatting（用到的颜色）。
package net.minecraft;

public enum ChatFormatting { BLUE, GREEN }
