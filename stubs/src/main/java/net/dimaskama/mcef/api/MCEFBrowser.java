// 替身：代替 MCEF Modern 的 MCEFBrowser：不跑 Chromium，只记住地址、尺寸、焦点和收到的输入。
package net.dimaskama.mcef.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.textures.GpuTextureView;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public class MCEFBrowser {
    public final String url;
    public int width, height;
    public boolean focused, closed;
    public final List<String> input = new CopyOnWriteArrayList<>();

    MCEFBrowser(String url) { this.url = url; }

    public void resize(int width, int height) { this.width = width; this.height = height; }
    public void setFocus(boolean focus) { focused = focus; }
    /**
     * Gives a new empty view sized to the last resize on each call, not a texture with rendered
     * page content as MCEF does.
     */
    public GpuTextureView getTextureView() { return new GpuTextureView(width, height); }
    public CursorType getCursorType() { return CursorType.DEFAULT; }
    public void close() { closed = true; }

    public void onMouseClicked(MouseButtonEvent e, boolean doubled) { input.add("click " + (int) e.x() + " " + (int) e.y()); }
    public void onMouseReleased(MouseButtonEvent e) { input.add("release " + (int) e.x() + " " + (int) e.y()); }
    public void onMouseScrolled(int x, int y, double amount) { input.add("scroll " + x + " " + y + " " + amount); }
    public void onMouseMoved(int x, int y) { input.add("move " + x + " " + y); }
    public void onKeyPressed(KeyEvent e) { input.add("key " + e.key()); }
    public void onKeyReleased(KeyEvent e) { input.add("keyup " + e.key()); }
    public void onCharTyped(CharacterEvent e) { input.add("char " + Character.toString(e.codepoint())); }
}
