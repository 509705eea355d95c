// 替身：代替 Minecraft 26.1 的 InteractionHand。
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
