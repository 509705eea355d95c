// 替身：代替 Minecraft 26.1 的 BlockState：方块 + 属性值，世界经它调用方块的行为。
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<BooleanProperty, Boolean> values;

    public BlockState(Block block, Map<BooleanProperty, Boolean> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public Map<BooleanProperty, Boolean> getValues() { return values; }

    public Boolean getValue(BooleanProperty p) {
        Boolean v = values.get(p);
        if (v == null) throw new IllegalArgumentException("方块没有属性 " + p.getName());
        return v;
    }

    /**
     * Builds a new state on every call, whereas Minecraft returns the shared, precomputed state
     * for that value combination.
     */
    public BlockState setValue(BooleanProperty p, Boolean v) {
        getValue(p);
        Map<BooleanProperty, Boolean> m = new LinkedHashMap<>(values);
        m.put(p, v);
        return new BlockState(block, m);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction d) { return block.getSignal(this, level, pos, d); }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction d) { return block.getDirectSignal(this, level, pos, d); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor) {
        // Always passes a null orientation and isMoving false, whereas Minecraft forwards the
        // caller's values.
        block.neighborChanged(this, level, pos, neighbor, null, false);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
}
