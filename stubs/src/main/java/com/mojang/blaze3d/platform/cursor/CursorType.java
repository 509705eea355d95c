// 替身：代替 Blaze3D 的 CursorType。
package com.mojang.blaze3d.platform.cursor;

public record CursorType(String name) {
    public static final CursorType DEFAULT = new CursorType("default");
}
