// 替身：代替 Minecraft 26.1 的 Level：按位置存方块状态与方块实体，传递红石信号与邻居更新，找玩家、放声音。
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level implements BlockGetter {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    public final List<Player> players = new ArrayList<>();

    public Level(MinecraftServer server) { this.server = server; }

    public boolean isClientSide() { return false; }

    public MinecraftServer getServer() { return server; }

    /**
     * A position that was never set gives null here, whereas Minecraft returns the air state.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return states.get(pos); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    /** 放置（state 为 null 时移除）方块；换了方块时替换方块实体，然后通知六个邻居。 */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = states.get(pos);
        if (state == null) states.remove(pos); else states.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (old != null && state != null && old.getBlock() == state.getBlock()) {
            if (be != null) be.setBlockState(state);
        } else {
            if (be != null) blockEntities.remove(pos).setRemoved();
            if (state != null && state.getBlock() instanceof EntityBlock eb) {
                BlockEntity created = eb.newBlockEntity(pos, state);
                blockEntities.put(pos, created);
                created.setLevel(this);
            }
        }
        // Neighbours are notified whatever the flags say, and true is returned even for an
        // unchanged state; in Minecraft the flags decide which updates run, and an unchanged state
        // gives false.
        updateNeighborsAt(pos, state != null ? state.getBlock() : old != null ? old.getBlock() : null);
        return true;
    }

    public int getSignal(BlockPos pos, Direction direction) {
        BlockState s = states.get(pos);
        return s == null ? 0 : s.getSignal(this, pos, direction);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState s = states.get(n);
            if (s != null) s.handleNeighborChanged(this, n, block);
        }
    }

    /** 比较器用的更新；替身里没有比较器。 */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {}

    /** 把方块变化同步给客户端；替身的客户端不保存世界。 */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public <T> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        // Only the players list is searched, so other kinds of entities are never found, unlike
        // Minecraft.
        for (Player p : players) {
            if (type.isInstance(p) && box.contains(p.getX(), p.getY(), p.getZ()) && filter.test(type.cast(p))) {
                found.add(type.cast(p));
            }
        }
        return found;
    }

    /** 声音传到 16 格（音量大于 1 时按比例更远）内的玩家。 */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        double range = 16 * Math.max(1f, volume);
        for (Player p : players) {
            double dx = p.getX() - x, dy = p.getY() - y, dz = p.getZ() - z;
            if (p != except && p instanceof ServerPlayer sp && dx * dx + dy * dy + dz * dz <= range * range) {
                sp.playNotifySound(sound, volume);
            }
        }
    }
}
