// 替身：代替 Minecraft 26.1 的 CreativeModeTab（只作类型）。
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {}
}
