// 替身：代替 Blaze3D 的 SamplerCache。
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode filter) { return new GpuSampler(filter, true); }
}
