/*
 * Item form of a given block, whose properties carry an item registry key built from the shared
 * code block id.
 */
package lanvaren.item;

import lanvaren.LanvaRen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** 方块对应的 BlockItem */
public class CodeBlockItem extends BlockItem {
    public CodeBlockItem(Block block) {
        // The key pairs the item registry with LanvaRen.CODE_BLOCK_ID, so this item's id always
        // equals that constant.
        super(block, new Item.Properties()
                .setId(ResourceKey.create(
                        BuiltInRegistries.ITEM.key(),
                        LanvaRen.CODE_BLOCK_ID)));
    }
}
