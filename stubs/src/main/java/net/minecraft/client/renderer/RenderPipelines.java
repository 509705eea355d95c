// 替身：代替 Minecraft 26.1 的 RenderPipelines（用到的一条管线）。
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    private RenderPipelines() {}

    /**
     * Only named here; Minecraft builds this pipeline with shaders and a vertex format.
     */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("minecraft:pipeline/gui_textured");
}
