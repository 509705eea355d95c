// 替身：代替 Blaze3D 的 RenderPipeline（只有名字）。
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {}
