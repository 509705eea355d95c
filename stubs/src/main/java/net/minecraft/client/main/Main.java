// 替身：代替 Minecraft 26.1 的启动入口。启动替身游戏：加载模组，在 saves/world 上开服，打印功能方块页，
// 然后每行读一个玩家操作：place/break/use X Y Z、key B|O X Y Z、quit（存档并退出）。
// 方块的 id、active、六面输出或状态变化时打印一行 [block X Y Z] …。
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        String dir = "run";
        // Only --gameDir is read; Minecraft's launcher also parses options such as --username and
        // --version.
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) dir = args[i + 1];
        Path gameDir = Path.of(dir).toAbsolutePath();
        System.setProperty("fabric.gameDir", gameDir.toString());

        SoundEvents.NOTE_BLOCK_HARP.location(); // 如游戏的启动引导：原版声音先登记进注册表
        FabricLoader loader = FabricLoader.getInstance();
        loader.loadMods();
        for (ModInitializer m : loader.getEntrypoints("main", ModInitializer.class)) m.onInitialize();
        for (ClientModInitializer m : loader.getEntrypoints("client", ClientModInitializer.class)) m.onInitializeClient();

        var tab = new FabricCreativeModeTabOutput(java.util.List.of("minecraft:crafting_table", "minecraft:furnace"));
        var tabKey = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("minecraft", "functional_blocks"));
        for (CreativeModeTabEvents.ModifyOutput h : CreativeModeTabEvents.modifyOutputEvent(tabKey).handlers()) h.modifyOutput(tab);
        System.out.println("[tab] functional_blocks: " + String.join(", ", tab.entries));

        MinecraftServer server = new MinecraftServer(gameDir, "world");
        Map<BlockPos, String> shown = new HashMap<>();
        ServerTickEvents.END_SERVER_TICK.register(s -> printChanges(s.overworld(), shown));
        server.start();
        Minecraft.getInstance().start(server);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Player actions arrive as text lines on standard input, where the game takes them from
        // mouse and keyboard.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] w = line.trim().split("\\s+");
            try {
                command(server, w);
            } catch (RuntimeException e) {
                System.err.println("无法执行：" + line + "（" + e + "）");
            }
        }
        server.halt();
        System.exit(0);
    }

    private static void command(MinecraftServer server, String[] w) {
        int n = w.length;
        BlockPos pos = new BlockPos(Integer.parseInt(w[n - 3]), Integer.parseInt(w[n - 2]), Integer.parseInt(w[n - 1]));
        Level level = server.overworld();
        switch (w[0]) {
            case "place" -> {
                // place always puts lanvaren:code_block, whatever is held; the game places the
                // held item's block.
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("lanvaren", "code_block"));
                server.execute(() -> level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL));
            }
            // Minecraft represents a removed block as air, not null.
            case "break" -> server.execute(() -> level.setBlock(pos, null, Block.UPDATE_ALL));
            case "use" -> server.execute(() -> {
                BlockState state = level.getBlockState(pos);
                if (state == null) return;
                BlockHitResult hit = new BlockHitResult(pos);
                if (state.useItemOn(ItemStack.EMPTY, level, server.getPlayer(), InteractionHand.MAIN_HAND, hit)
                        == InteractionResult.TRY_WITH_EMPTY_HAND) {
                    state.useWithoutItem(level, server.getPlayer(), hit);
                }
            });
            case "key" -> {
                Minecraft mc = Minecraft.getInstance();
                int key = Character.toUpperCase(w[1].charAt(0)); // GLFW 字母键码即大写 ASCII
                mc.execute(() -> {
                    mc.hitResult = new BlockHitResult(pos);
                    KeyMapping.click(key);
                });
            }
            default -> throw new IllegalArgumentException("未知命令 " + w[0]);
        }
    }

    /** 每 tick 后：方块的 id、状态属性、六面输出（那一面的邻居经方块的 getSignal 读到的）或 status 变了就打印一行。 */
    private static void printChanges(Level level, Map<BlockPos, String> shown) {
        shown.keySet().retainAll(level.blockEntities().keySet());
        level.blockEntities().forEach((pos, be) -> {
            BlockState state = be.getBlockState();
            StringBuilder line = new StringBuilder("[block " + pos + "] id=" + call(be, "getBlockId"));
            state.getValues().forEach((p, v) -> line.append(' ').append(p.getName()).append('=').append(v));
            StringJoiner out = new StringJoiner(",", "[", "]");
            for (Direction d : Direction.values()) out.add(String.valueOf(state.getSignal(level, pos, d.getOpposite())));
            line.append(" out=").append(out).append(" status=").append(call(be, "getStatus").replace('\n', ' '));
            if (!line.toString().equals(shown.put(pos, line.toString()))) System.out.println(line);
        });
    }

    private static String call(BlockEntity be, String method) {
        try {
            return String.valueOf(be.getClass().getMethod(method).invoke(be));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }
}
