// 替身：代替 Minecraft 26.1 的 GuiRenderState：记下提交的贴图元素。
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiRenderState {
    public final List<BlitRenderState> elements = new ArrayList<>();

    public void addGuiElement(BlitRenderState element) { elements.add(element); }
}
