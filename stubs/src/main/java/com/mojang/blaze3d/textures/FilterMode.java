// 替身：代替 Blaze3D 的 FilterMode。
package com.mojang.blaze3d.textures;

public enum FilterMode { NEAREST, LINEAR }
