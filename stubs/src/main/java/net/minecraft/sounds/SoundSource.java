// 替身：代替 Minecraft 26.1 的 SoundSource（声音类别）。
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS }
