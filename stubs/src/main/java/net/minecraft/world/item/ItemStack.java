// 替身：代替 Minecraft 26.1 的 ItemStack（玩家手持的物品；替身的玩家空手）。
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private ItemStack() {}
}
