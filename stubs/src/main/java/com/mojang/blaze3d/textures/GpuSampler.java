// 替身：代替 Blaze3D 的 GpuSampler（过滤方式、是否夹边）。
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter, boolean clampToEdge) {}
