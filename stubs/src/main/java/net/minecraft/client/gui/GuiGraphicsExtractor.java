// 替身：代替 Minecraft 26.1 的 GuiGraphicsExtractor：不渲染，只记下提交的矩形、文字、贴图与光标。
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.cursor.CursorType;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import org.joml.Matrix3x2f;

public class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState = new GuiRenderState();
    public final ScissorStack scissorStack = new ScissorStack();
    private final Matrix3x2f pose = new Matrix3x2f();
    public final List<String> texts = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();
    public CursorType cursor = CursorType.DEFAULT;

    public Matrix3x2f pose() { return pose; }

    public void fill(int x0, int y0, int x1, int y1, int color) { fills.add(new int[] {x0, y0, x1, y1, color}); }

    /**
     * Keeps only the string; font, position and colour are ignored, so nothing is drawn.
     */
    public void centeredText(Font font, String text, int x, int y, int color) { texts.add(text); }

    public void requestCursor(CursorType type) { cursor = type; }

    public static class ScissorStack {
        public ScreenRectangle peek() { return null; }
    }
}
