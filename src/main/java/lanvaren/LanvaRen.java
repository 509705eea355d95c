/*
 * Registers the code block, its item and its block entity type under the single id
 * lanvaren:code_block, then hooks them into the game in onInitialize. Registration happens in
 * static field initializers, so it runs when the class loads, before onInitialize is called. On
 * each server start the world root is handed to CodeBlockPaths and then the data pack is synced.
 * At the end of every server tick CodeBlockEntity.tickAll drives the code blocks, and the network
 * receivers are registered once at init.
 */
package lanvaren;

import lanvaren.block.CodeBlock;
import lanvaren.block.CodeBlockEntity;
import lanvaren.item.CodeBlockItem;
import lanvaren.loader.DataPackSync;
import lanvaren.network.CodeBlockNetworking;
import lanvaren.util.CodeBlockPaths;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanvaRen implements ModInitializer {

    public static final String MOD_ID = "lanvaren";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final Identifier CODE_BLOCK_ID =
            Identifier.fromNamespaceAndPath(MOD_ID, "code_block");
    public static final ResourceKey<Block> CODE_BLOCK_KEY =
            ResourceKey.create(BuiltInRegistries.BLOCK.key(), CODE_BLOCK_ID);

    /**
     * Strength 3.0 with requiresCorrectToolForDrops means breaking it with the wrong tool drops
     * nothing. This field must come before CODE_BLOCK_ITEM and CODE_BLOCK_ENTITY, because static
     * initializers run in declaration order and both of those take CODE_BLOCK.
     */
    public static final Block CODE_BLOCK = Registry.register(
            BuiltInRegistries.BLOCK,
            CODE_BLOCK_ID,
            new CodeBlock(BlockBehaviour.Properties.of()
                    .strength(3.0f)
                    .requiresCorrectToolForDrops()
                    .isRedstoneConductor((s, w, p) -> false) // 不作为红石导体
                    .setId(CODE_BLOCK_KEY))
    );

    public static final CodeBlockItem CODE_BLOCK_ITEM = Registry.register(
            BuiltInRegistries.ITEM,
            CODE_BLOCK_ID,
            new CodeBlockItem(CODE_BLOCK)
    );

    /**
     * The type is built for CODE_BLOCK alone, so this block entity is valid only on that block.
     */
    public static final BlockEntityType<CodeBlockEntity> CODE_BLOCK_ENTITY =
            Registry.register(
                    BuiltInRegistries.BLOCK_ENTITY_TYPE,
                    CODE_BLOCK_ID,
                    FabricBlockEntityTypeBuilder.create(CodeBlockEntity::new, CODE_BLOCK).build()
            );

    /**
     * Builds a key for a vanilla creative tab: the namespace is fixed to minecraft, so
     * tabKey("functional_blocks") names the built-in functional blocks tab rather than a tab of
     * this mod.
     */
    private static ResourceKey<CreativeModeTab> tabKey(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                Identifier.fromNamespaceAndPath("minecraft", name));
    }

    @Override
    public void onInitialize() {
        // 注册到功能方块页
        CreativeModeTabEvents.modifyOutputEvent(tabKey("functional_blocks"))
                .register(e -> e.prepend(CODE_BLOCK_ITEM));

        // datapack 同步 + 分配世界根目录
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // The world root is set before DataPackSync.sync runs, and it is set again on every
            // server start, so each started server replaces the root left by the previous one.
            CodeBlockPaths.setWorldRoot(server.getWorldPath(LevelResource.ROOT));
            DataPackSync.sync(server);
        });

        // 每游戏 tick 调度所有代码方块
        ServerTickEvents.END_SERVER_TICK.register(server -> CodeBlockEntity.tickAll());

        // 网络负载类型与服务端接收器
        CodeBlockNetworking.registerServerReceivers();

        LOGGER.info("CodeBlock Mod 已加载：代码方块可用，红石强度 0-15 = 十六进制 0-F。");
    }
}
