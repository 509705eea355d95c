// 替身：代替 Blaze3D 的 GpuTextureView（一张贴图的尺寸；没有显存）。
package com.mojang.blaze3d.textures;

public record GpuTextureView(int width, int height) {}
