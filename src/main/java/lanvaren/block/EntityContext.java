package lanvaren.block;

import lanvaren.api.CodeContext;
import lanvaren.util.CodeBlockPaths;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * {@link CodeContext} 的服务端实现：面向单个代码控制方块实体 {@code blockEntity}。
 * <p>所有访问世界的接口都切回服务端主线程执行，并阻塞等待结果返回。中断标志经
 * {@link #checkInterrupted()} 转换为异常，方便存在死循环的代码快速失败。
 */
public class EntityContext implements CodeContext {

    private final CodeBlockEntity blockEntity;
    /** 代码方块的整数状态，按键保存。 */
    private final Map<String, Integer> state = new HashMap<>();
    /** 当前游戏 tick（由调度点在每次执行前推进）。 */
    private volatile long currentTick = 0;
    /** "跳过执行直到" 的 tick 值；小等于当前 tick 才恢复执行。 */
    private volatile long sleepUntil = 0;

    public EntityContext(CodeBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    /** 切到服务端主线程执行任务 {@code task} 并返回结果，中断则抛 {@link RuntimeException}。 */
    <T> T runOnMain(Supplier<T> task, T def) {
        Level level = blockEntity.getLevel();
        if (level == null) return def;
        MinecraftServer server = level.getServer();
        if (server == null) return def;
        if (server.isSameThread()) {
            return task.get();
        }
        CompletableFuture<T> f = new CompletableFuture<>();
        server.execute(() -> {
            try { f.complete(task.get()); }
            catch (Throwable t) { f.completeExceptionally(t); }
        });
        try {
            return f.get();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("代码方块执行被中断（超时/取消）", ie);
        } catch (Exception e) {
            return def;
        }
    }

    void runOnMain(Runnable task) {
        Level level = blockEntity.getLevel();
        if (level == null) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        if (server.isSameThread()) {
            task.run();
            return;
        }
        CompletableFuture<Void> f = new CompletableFuture<>();
        server.execute(() -> {
            try { task.run(); f.complete(null); }
            catch (Throwable t) { f.completeExceptionally(t); }
        });
        try {
            f.get();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("代码方块执行被中断（超时/取消）", ie);
        } catch (Exception e) {
            // 忽略
        }
    }

    private void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new RuntimeException("代码方块执行被中断（超时/包含死循环）");
        }
    }

    @Override public int readInput(int channel) {
        checkInterrupted();
        return runOnMain(() -> {
            Level level = blockEntity.getLevel();
            if (level == null) return 0;
            Direction d = dirOf(channel);
            BlockPos neighbor = blockEntity.getBlockPos().relative(d);
            return level.getSignal(neighbor, d);
        }, 0);
    }

    @Override public void writeOutput(int channel, int value) {
        checkInterrupted();
        runOnMain(() -> {
            Level level = blockEntity.getLevel();
            if (level == null) return;
            Direction d = dirOf(channel);
            blockEntity.setOutput(d, value);
            level.updateNeighborsAt(blockEntity.getBlockPos(), blockEntity.getBlockState().getBlock());
            level.updateNeighbourForOutputSignal(blockEntity.getBlockPos(), blockEntity.getBlockState().getBlock());
        });
    }

    private static Direction dirOf(int channel) {
        Direction[] vals = Direction.values();
        int i = Math.max(0, Math.min(vals.length - 1, channel));
        return vals[i];
    }

    @Override public int getStateInt(String key) {
        checkInterrupted();
        Integer x = state.get(key);
        return x == null ? 0 : x;
    }
    @Override public void setState(String key, int value) { checkInterrupted(); state.put(key, value); }

    @Override public void sleepTicks(long n) {
        checkInterrupted();
        if (n > 0) sleepUntil = Math.max(sleepUntil, currentTick + n);
    }

    /** 由调度器在每次执行/恢复执行前推进 tick 计数（不可从代码方块内部调用）。 */
    void beginTick(long tick) {
        currentTick = tick;
    }

    /** 是否仍处于 sleep 截止 tick 之前。 */
    boolean shouldSkip() {
        return currentTick < sleepUntil;
    }

    private List<ServerPlayer> nearbyPlayers() {
        Level level = blockEntity.getLevel();
        if (level == null || level.isClientSide()) return List.of();
        BlockPos pos = blockEntity.getBlockPos();
        return level.getEntitiesOfClass(ServerPlayer.class,
            new AABB(pos).inflate(64),
            p -> true);
    }

    @Override public void sendMessage(String text) {
        checkInterrupted();
        String key = "msg:"+(text != null ? text : "");
        long now = System.currentTimeMillis();
        // 1 秒内相同内容只发送一次，避免循环代码刷屏
        if (key.equals(lastChatKey) && (now - lastChatTime) < 1000) return;
        lastChatKey = key;
        lastChatTime = now;
        Component msg = Component.literal(text != null ? text : "");
        runOnMain(() -> { for (ServerPlayer p : nearbyPlayers()) p.sendSystemMessage(msg); });
    }

    private long lastChatTime = 0;
    private String lastChatKey = "";
    private static final long CHAT_COOLDOWN_MS = 3000L;

    @Override public void sendClickable(String text, String url) {
        checkInterrupted();
        // 生成一个用于防刷屏的 key：文字 + url
        String display = (text != null && !text.isEmpty()) ? text : "链接";
        String target = (url != null && !url.isEmpty()) ? url : "";
        String key = display + "\u0000" + target;
        long now = System.currentTimeMillis();
        if (key.equals(lastChatKey) && (now - lastChatTime) < CHAT_COOLDOWN_MS) return;
        lastChatKey = key;
        lastChatTime = now;
        try {
            Component msg = buildClickable(display, target);
            runOnMain(() -> { for (ServerPlayer p : nearbyPlayers()) p.sendSystemMessage(msg); });
        } catch (Throwable t) {
            // 任何异常都降级为纯文本，绝不影响代码执行
            Component fallback = Component.literal(display);
            runOnMain(() -> { for (ServerPlayer p : nearbyPlayers()) p.sendSystemMessage(fallback); });
        }
    }

    /** 构建可点击的聊天组件。 */
    private Component buildClickable(String display, String target) {
        // 判断是链接还是指令
        boolean isUrl = target.startsWith("http://") || target.startsWith("https://");
        ClickEvent clickEvent;
        if (isUrl) {
            // 打开链接事件
            clickEvent = new ClickEvent.OpenUrl(URI.create(target));
        } else {
            // 执行指令事件
            String cmd = target.startsWith("/") ? target : "/" + target;
            clickEvent = new ClickEvent.RunCommand(cmd);
        }
        HoverEvent.ShowText hoverText = new HoverEvent.ShowText(
            Component.literal("§7" + (isUrl ? "点击打开链接" : "点击执行命令"))
        );
        // 样式：链接蓝色、指令绿色，带下划线，点击有事件，悬停有提示
        Style style = Style.EMPTY
            .withColor(isUrl ? ChatFormatting.BLUE : ChatFormatting.GREEN)
            .withUnderlined(true)
            .withClickEvent(clickEvent)
            .withHoverEvent(hoverText);
        return Component.literal(display).withStyle(style);
    }

    @Override public void playSound(String soundId) {
        checkInterrupted();
        runOnMain(() -> {
            Level level = blockEntity.getLevel();
            if (level == null || level.isClientSide()) return;
            BlockPos pos = blockEntity.getBlockPos();
            try {
                SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getValue(Identifier.parse(soundId));
                if (sound != null) {
                    level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                        sound, SoundSource.BLOCKS, 1.0f, 1.0f);
                    return;
                }
            } catch (Exception ignored) {}
            // fallback：播放音符盒音
            level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                net.minecraft.sounds.SoundEvents.NOTE_BLOCK_HARP, SoundSource.BLOCKS, 1.0f, 1.0f);
        });
    }

    @Override public void sendActionBar(String text) {
        checkInterrupted();
        Component msg = Component.literal(text != null ? text : "");
        runOnMain(() -> { for (ServerPlayer p : nearbyPlayers()) p.sendOverlayMessage(msg); });
    }

    @Override public void sendTitle(String text) {
        checkInterrupted();
        Component msg = Component.literal(text != null ? text : "");
        runOnMain(() -> {
            for (ServerPlayer p : nearbyPlayers()) {
                p.connection.send(new ClientboundSetTitleTextPacket(msg));
            }
        });
    }

    @Override public int readInputMax() {
        checkInterrupted();
        return runOnMain(() -> {
            Level level = blockEntity.getLevel();
            if (level == null) return 0;
            int max = 0;
            for (int i = 0; i < 6; i++) {
                Direction d = dirOf(i);
                BlockPos neighbor = blockEntity.getBlockPos().relative(d);
                int sig = level.getSignal(neighbor, d);
                if (sig > max) max = sig;
            }
            return max;
        }, 0);
    }

    @Override public void writeOutputAll(int value) {
        checkInterrupted();
        runOnMain(() -> {
            Level level = blockEntity.getLevel();
            if (level == null) return;
            int clamped = Math.max(0, Math.min(15, value));
            for (int i = 0; i < 6; i++) {
                blockEntity.setOutput(dirOf(i), clamped);
            }
            level.updateNeighborsAt(blockEntity.getBlockPos(), blockEntity.getBlockState().getBlock());
            level.updateNeighbourForOutputSignal(blockEntity.getBlockPos(), blockEntity.getBlockState().getBlock());
        });
    }

    /** 播放 media 文件夹中的音频文件。 */
    @Override public void playAudio(String filename, float volume) {
        checkInterrupted();
        Level level = blockEntity.getLevel();
        if (level == null || level.isClientSide()) return;
        String safeName = filename != null ? filename : "";
        safeName = safeName.replace("..", "").replace("/", "").replace("\\", "").trim();
        if (safeName.isEmpty()) return;
        float vol = Math.max(0f, Math.min(1f, volume));
        Path f = CodeBlockPaths.mediaDir().resolve(safeName);
        if (!Files.exists(f)) {
            lanvaren.LanvaRen.LOGGER.warn("[代码方块] 媒体文件不存在：{}", f);
            // 播放音符盒音效做提示
            runOnMain(() -> {
                Level lv = blockEntity.getLevel();
                if (lv == null || lv.isClientSide()) return;
                BlockPos p = blockEntity.getBlockPos();
                lv.playSound(null, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                    net.minecraft.sounds.SoundEvents.NOTE_BLOCK_HARP, SoundSource.BLOCKS, vol, 1.0f);
            });
            return;
        }
        new Thread(() -> playFile(f, vol), "CodeBlock-Audio").start();
    }

    private void playFile(Path f, float vol) {
        try {
            javax.sound.sampled.AudioInputStream ais =
                javax.sound.sampled.AudioSystem.getAudioInputStream(f.toFile());
            javax.sound.sampled.Clip clip = javax.sound.sampled.AudioSystem.getClip();
            clip.open(ais);
            if (clip.isControlSupported(javax.sound.sampled.FloatControl.Type.MASTER_GAIN)) {
                javax.sound.sampled.FloatControl gain =
                    (javax.sound.sampled.FloatControl) clip.getControl(
                        javax.sound.sampled.FloatControl.Type.MASTER_GAIN);
                float db = (float) (20.0 * Math.log10(Math.max(vol, 0.0001)));
                db = Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db));
                gain.setValue(db);
            }
            clip.start();
            clip.addLineListener(e -> {
                if (e.getType() == javax.sound.sampled.LineEvent.Type.STOP) {
                    clip.close();
                }
            });
        } catch (Exception e) {
            lanvaren.LanvaRen.LOGGER.warn("[代码方块] 播放音频失败 {}: {}", f, e.getMessage());
        }
    }
}
