// 替身：代替 Minecraft 26.1 的 Item 与 Item.Properties。
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

/**
 * Unlike Minecraft, accepts properties whose id was never set.
 */
public class Item {
    protected final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    public static class Properties {
        ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
    }
}
