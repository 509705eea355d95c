// 替身：代替 Fabric API 的 FabricCreativeModeTabOutput：物品栏页的条目（物品 id）。
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class FabricCreativeModeTabOutput {
    public final List<String> entries;

    public FabricCreativeModeTabOutput(List<String> entries) { this.entries = new ArrayList<>(entries); }

    public void prepend(Item item) { entries.add(0, String.valueOf(BuiltInRegistries.ITEM.getKey(item))); }
}
