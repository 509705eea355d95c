/*
 * Runs a per-block user script for a Minecraft block entity. On each server tick, tickAll visits
 * every registered entity. Each entity lazily gets an id, reloads its program when the file's
 * modification time changes (or straight away after joining a server world), and then submits at
 * most one onTick call to a shared daemon thread pool. Six output levels, clamped to 0–15 by
 * setOutput, are cleared around each run. A watchdog on the tick thread stops any run lasting over
 * ten seconds and blocks further runs until a reload. The tick thread and worker threads share the
 * running and terminated flags and the task thread reference.
 */
package lanvaren.block;

import lanvaren.LanvaRen;
import lanvaren.api.CodeBlockProgram;
import lanvaren.loader.ProgramLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CodeBlockEntity extends BlockEntity {

    private String blockId = null;  // 惰性分配（见 ensureId）
    /**
     * One slot per Direction, indexed by its ordinal.
     */
    private final int[] out = new int[6];
    private CodeBlockProgram program = null;
    private volatile boolean error = false;
    private volatile String status = "";
    /**
     * A value of -1 means both "never loaded" and "no file found". So when bestFile returns null
     * and this field is already -1, no reload happens.
     */
    private long lastLoadedMtime = -1;
    private long tickCount = 0;
    /**
     * Decremented every tick. A check fires when it reaches 0 and then resets it to 20, so the
     * file is checked once every 21 ticks.
     */
    private int reloadTimer = 0;
    private long lastRunTick = -1;             // 防同 tick 双触发
    private boolean pendingInitialLoad = true; // 加入服务端世界后首 tick 立即加载，免 20-tick 无输出
    private final EntityContext context = new EntityContext(this);

    // 用户脚本在独立守护线程跑
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "CodeBlock-UserScript");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set only by the compareAndSet in runProgramOnce. Cleared by the worker's finally block or by
     * the watchdog.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private volatile boolean terminated = false;        // 跑飞被终止后抑制继续执行直到程序刷新/重载
    private volatile Thread taskThread = null;          // 执行任务的线程引用（看门狗可 interrupt）
    private volatile long runningSince = 0;             // 程序开始执行的系统时间（看门狗计时用）
    private volatile Future<?> currentTask = null;
    private static final long WATCHDOG_MS = 10_000; // 程序执行超 10s 强行终止（疑似死循环）

    /**
     * Every live entity, added by the constructor and removed by setRemoved. A concurrent set lets
     * tickAll iterate while entities are added or removed.
     */
    private static final Set<CodeBlockEntity> ACTIVE = ConcurrentHashMap.newKeySet();

    public CodeBlockEntity(BlockPos pos, BlockState state) {
        super(LanvaRen.CODE_BLOCK_ENTITY, pos, state);
        ACTIVE.add(this);
    }

    public int getOutput(Direction d) { return out[d.ordinal()]; }
    /**
     * Clamps the value, so 20 is stored as 15 and -3 as 0.
     */
    public void setOutput(Direction d, int v) { out[d.ordinal()] = Math.max(0, Math.min(15, v)); }

    public String getBlockId() { return blockId == null ? "" : blockId; }
    public boolean isError() { return error; }
    public String getStatus() { return status; }

    public void ensureId() {
        if (blockId == null) {
            // A random UUID gives 32 hex characters once the dashes are removed, and only the
            // first 10 are kept. The block update then sends the new id to clients through
            // getUpdateTag.
            blockId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            setChanged();
            Level lvl = getLevel();
            if (lvl != null && !lvl.isClientSide()) {
                lvl.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** 由 tickAll 在服务端每游戏 tick 调用 */
    public void serverTick() {
        if (getLevel() == null || getLevel().isClientSide()) return;
        ensureId();
        tickCount++;
        if (pendingInitialLoad) {
            // 首次加载：立即加载+跑，不等 20-tick（否则期间恒无输出）
            pendingInitialLoad = false;
            forceReload();
        } else if (reloadTimer-- <= 0) {
            reloadIfChanged();
            reloadTimer = 20; // 约 1 秒重新检文件
        }
        // Called every tick. The guards inside runProgramOnce decide whether a run actually
        // starts.
        runProgramOnce();
        watchdog();
    }

    private void reloadIfChanged() {
        Path f = ProgramLoader.bestFile(blockId);
        try {
            // If reading the time throws, the outer catch flags the error but leaves
            // lastLoadedMtime unchanged, so the next check tries again.
            long m = (f == null) ? -1 : Files.getLastModifiedTime(f).toMillis();
            if (m != lastLoadedMtime) {
                try {
                    // 重载程序：先中断正在跑的（含可能死循环的）旧线程，并清除终止标记
                    interruptTask();
                    terminated = false;
                    program = ProgramLoader.resolve(blockId);
                    error = false;
                    status = "";
                    // When this starts a run, the runProgramOnce call later in the same serverTick
                    // is skipped by the lastRunTick guard.
                    runProgramOnce(); // 立即跑一次，输出马上出
                } catch (Exception e) {
                    interruptTask();
                    program = null;
                    error = true;
                    status = e.getMessage();
                    clearOutputs();
                    syncActive();
                    LanvaRen.LOGGER.warn("[代码方块 {}] 加载失败: {}", blockId, e.getMessage());
                }
                // Recorded even after a load failure, so a broken file is not retried until its
                // modification time changes.
                lastLoadedMtime = m;
                syncActive();
            }
        } catch (Exception e) {
            error = true; status = e.getMessage();
        }
    }

    /**
     * 在后台线程执行一次 onTick（不阻塞主线程，输出经 runOnMain 写回）。
     * 上一轮没跑完就跳过，避免堆积。
     */
    private void runProgramOnce() {
        if (program == null) return;
        if (running.get()) return; // 上一轮仍在跑
        if (terminated) return;    // 跑飞后已终止：不重新启动，直到程序刷新
        // After the watchdog clears running, the interrupted thread may still be alive. This check
        // stops a second script from starting beside it.
        if (taskThread != null && taskThread.isAlive()) return; // 旧线程还没死干净，不叠新任务
        context.beginTick(tickCount);
        if (context.shouldSkip()) return;
        // Ensures at most one run starts per tick count, even when both reloadIfChanged and
        // serverTick call this method in the same tick.
        if (tickCount == lastRunTick) return;
        lastRunTick = tickCount;
        if (!running.compareAndSet(false, true)) return;
        runningSince = System.currentTimeMillis();
        // Captured here so the script receives the tick on which it was submitted, even if it
        // starts later.
        long myTick = tickCount;
        // 本次任务记录自己的线程；新任务提交时覆盖 currentTask
        currentTask = EXECUTOR.submit(() -> {
            Thread th = Thread.currentThread();
            taskThread = th;
            try {
                // 先在主线程清空输出，再运行脚本
                context.runOnMain(this::clearOutputs);
                program.onTick(context, myTick);
                error = false; status = "";
            } catch (Throwable t) {
                error = true;
                // An interrupt can arrive wrapped in another exception. Unwrapping one level lets
                // a watchdog or reload stop be reported as termination rather than as a script
                // error.
                Throwable cause = t.getCause() instanceof InterruptedException ? t.getCause() : t;
                status = (cause instanceof InterruptedException)
                        ? "程序被终止：执行超时或包含死循环" : (t.getMessage() == null ? t.toString() : t.getMessage());
                context.runOnMain(this::clearOutputs);
            } finally {
                running.set(false);
                // Another task may already have replaced taskThread, and this check keeps that
                // newer reference.
                if (taskThread == th) taskThread = null; // 仅当仍是本线程才置空（避免清掉新任务的引用）
            }
        });
    }

    void clearOutputs() {
        for (int i = 0; i < out.length; i++) out[i] = 0;
    }

    /** 看门狗：程序执行超 10 秒强行终止（疑似死循环/超长延时），标错误，等刷新/重载再运行 */
    private void watchdog() {
        if (running.get()) {
            // Example: a run that started at 1,000 ms is stopped on the first tick after 11,000
            // ms.
            if (System.currentTimeMillis() - runningSince > WATCHDOG_MS) {
                interruptTask();                       // 强行 interrupt 任务线程
                // Releases the flag without waiting for the worker. terminated and the alive check
                // in runProgramOnce still block new runs.
                running.set(false);                    // 放弃本线程
                terminated = true;                     // 不再启动新轮次，直到刷新/重加载
                error = true;
                status = "程序执行超时（>10秒），疑似死循环或超长延时，已终止（reload 程序可重试）";
                clearOutputs();
                syncActive();
                LanvaRen.LOGGER.warn("[代码方块 {}] 看门狗终止超时程序", blockId);
            }
        }
    }

    /** 中断当前用户脚本线程并取消其 future */
    private void interruptTask() {
        if (taskThread != null && taskThread.isAlive()) taskThread.interrupt();
        if (currentTask != null) currentTask.cancel(true);
    }

    private void syncActive() {
        Level lvl = getLevel();
        if (lvl == null || lvl.isClientSide()) return;
        var st = getBlockState();
        if (!(st.getBlock() instanceof CodeBlock)) return; // 方块态已不是 CodeBlock 时跳过
        // Shows as active only when a program is loaded and the last load or run did not fail.
        boolean active = program != null && !error;
        // Writes the block state only when the value differs, which avoids a block update on every
        // call.
        if (st.getValue(CodeBlock.ACTIVE) != active) {
            lvl.setBlock(getBlockPos(), st.setValue(CodeBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    public void forceReload() {
        interruptTask();
        terminated = false;                       // 重载即复活，清终止标记
        // Forces the mtime comparison to differ whenever a file exists, so its program is loaded
        // again.
        lastLoadedMtime = -1;
        reloadIfChanged();
    }

    /** 手动立即运行当前程序一次（不等 20-tick 重载） */
    public void rerunProgram() {
        runProgramOnce();
    }

    // ---------- 持久化 ----------
    @Override
    protected void saveAdditional(ValueOutput view) {
        super.saveAdditional(view);
        if (blockId != null) view.putString("BlockId", blockId);
    }

    @Override
    protected void loadAdditional(ValueInput view) {
        super.loadAdditional(view);
        String id = view.getStringOr("BlockId", "");
        // A missing or empty BlockId is stored as null, so ensureId assigns a new one.
        blockId = id.isEmpty() ? null : id;
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // 加入服务端世界：下个 tick 立即（重新）加载+跑一次，免 20-tick 轮询前恒无输出
        if (level != null && !level.isClientSide()) pendingInitialLoad = true;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the custom saved data, including BlockId, to clients.
        return this.saveCustomOnly(registries);
    }

    @Override
    public void setRemoved() {
        // Stops any running script before the entity leaves ACTIVE, so tickAll no longer ticks it.
        interruptTask();
        ACTIVE.remove(this);
        super.setRemoved();
    }

    /** 每游戏 tick 调度所有服务端的代码方块 */
    public static void tickAll() {
        for (CodeBlockEntity e : ACTIVE) {
            // Client-side entities are skipped, and serverTick checks the side again itself.
            if (e.getLevel() != null && !e.getLevel().isClientSide()) e.serverTick();
        }
    }
}
