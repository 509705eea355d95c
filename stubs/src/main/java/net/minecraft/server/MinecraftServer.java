// 替身：代替 Minecraft 26.1 的 MinecraftServer：独立线程每秒 20 tick，tick 之间执行排队的任务；
// 启动时读回存档、触发 SERVER_STARTED，每 tick 后触发 END_SERVER_TICK，停止时把方块实体存进世界目录的纯文本文件。
package net.minecraft.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Level level = new Level(this);
    private final ServerPlayer player;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::run, "Server thread");
    private volatile boolean running = true;

    public MinecraftServer(Path gameDir, String levelName) {
        this.worldDir = gameDir.resolve("saves").resolve(levelName);
        this.player = new ServerPlayer(level, 0.5, 1, 0.5); // 站在原点附近
        level.players.add(player);
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    public boolean isSameThread() { return Thread.currentThread() == thread; }

    /**
     * Always queues, even from the server thread, where Minecraft's event loop runs the task at
     * once.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public Level overworld() { return level; }

    public ServerPlayer getPlayer() { return player; }

    public void start() { thread.start(); }

    /** 停服：排在已有任务之后，存档后返回。 */
    public void halt() throws InterruptedException {
        execute(() -> running = false);
        thread.join();
    }

    private void run() {
        try {
            load();
            for (ServerLifecycleEvents.ServerStarted h : ServerLifecycleEvents.SERVER_STARTED.handlers()) h.onServerStarted(this);
            long next = System.nanoTime();
            while (running) {
                // A tick only fires the END_SERVER_TICK handlers; the level is not ticked here as
                // Minecraft's server ticks its worlds.
                for (ServerTickEvents.EndTick h : ServerTickEvents.END_SERVER_TICK.handlers()) h.onEndTick(this);
                next += 50_000_000L;
                long wait;
                while ((wait = next - System.nanoTime()) > 0 && running) {
                    Runnable task = tasks.poll(wait, TimeUnit.NANOSECONDS);
                    if (task == null) continue;
                    try { task.run(); } catch (Throwable t) { t.printStackTrace(); }
                }
            }
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Path saveFile() { return worldDir.resolve("blocks.txt"); }

    /** 每行：x y z 方块id，然后是 saveAdditional 写下的 键=值（制表符分隔）。 */
    private void save() throws Exception {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.blockEntities().entrySet()) {
            StringBuilder sb = new StringBuilder(e.getKey() + " "
                    + BuiltInRegistries.BLOCK.getKey(e.getValue().getBlockState().getBlock()));
            // Passes no registry provider, where Minecraft supplies the level's registry access.
            e.getValue().saveCustomOnly(null).values.forEach((k, v) -> sb.append('\t').append(k).append('=').append(v));
            lines.add(sb.toString());
        }
        Files.createDirectories(worldDir);
        Files.write(saveFile(), lines);
    }

    private void load() throws Exception {
        if (!Files.exists(saveFile())) return;
        for (String line : Files.readAllLines(saveFile())) {
            String[] parts = line.split("\t");
            String[] head = parts[0].split(" ");
            BlockPos pos = new BlockPos(Integer.parseInt(head[0]), Integer.parseInt(head[1]), Integer.parseInt(head[2]));
            String[] id = head[3].split(":", 2);
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath(id[0], id[1]));
            if (block == null) continue;
            level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
            CompoundTag tag = new CompoundTag();
            for (int i = 1; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                tag.putString(kv[0], kv[1]);
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) be.loadWithComponents(tag);
        }
    }
}
