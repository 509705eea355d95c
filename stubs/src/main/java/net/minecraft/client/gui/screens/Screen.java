// 替身：代替 Minecraft 26.1 的 Screen：尺寸、初始化、输入事件的默认处理（Esc 关闭界面）。
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    protected void repositionElements() {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    public void removed() {}

    public void onClose() { minecraft.setScreen(null); }

    /**
     * Closes on Esc unconditionally; Minecraft's Screen first asks shouldCloseOnEsc and also
     * handles Tab and arrow-key focus navigation, which this stub does not.
     */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) { // GLFW 的 Esc 键码
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(KeyEvent event) { return false; }
    public boolean charTyped(CharacterEvent event) { return false; }
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) { return false; }
    public boolean mouseReleased(MouseButtonEvent event) { return false; }
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }
    public void mouseMoved(double x, double y) {}
    public boolean isPauseScreen() { return true; }
}
