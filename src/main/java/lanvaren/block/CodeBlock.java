/*
 * Defines the code block as a block whose per-face redstone outputs are read from its
 * CodeBlockEntity each time they are queried. The boolean ACTIVE state decides whether the block
 * reports itself as a signal source. Neighbor updates trigger an immediate program rerun.
 * Right-clicking forces a reload, notifies output-reading neighbors and tells the player the
 * entity's id and status.
 */
package lanvaren.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

public class CodeBlock extends Block implements EntityBlock {

    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public CodeBlock(Properties settings) {
        super(settings);
        // ACTIVE starts as false, so a freshly placed block is not a signal source.
        this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CodeBlockEntity(pos, state);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return state.getValue(ACTIVE);
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The output is looked up under the opposite of the given direction: a query with
        // direction NORTH returns getOutput(SOUTH). With no CodeBlockEntity at pos the signal is
        // 0.
        if (level.getBlockEntity(pos) instanceof CodeBlockEntity be) return be.getOutput(direction.getOpposite());
        return 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // This returns the same value as getSignal, so every output also counts as strong power
        // and can pass through an adjacent solid block.
        if (level.getBlockEntity(pos) instanceof CodeBlockEntity be) return be.getOutput(direction.getOpposite());
        return 0;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos,
                                   Block neighborBlock, Orientation orientation, boolean isMoving) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CodeBlockEntity be) {
            // 邻居变化时立即重跑一次，不等下一个 20-tick 重载
            be.rerunProgram();
        }
    }

    /** 右键交互（空手或手持物品）：强制重载程序并显示状态 */
    private InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player) {
        // The client changes nothing and only consumes the interaction; the reload and the
        // messages happen on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof CodeBlockEntity be) {
            be.forceReload();
            // After the reload, neighbors that read this block's output signal are notified so
            // they see any changed outputs.
            level.updateNeighbourForOutputSignal(pos, state.getBlock());
            player.sendSystemMessage(Component.literal("[代码方块] id=" + be.getBlockId() + " | 状态="
                    + (be.isError() ? "错误: " + be.getStatus() : "已加载/运行正常")));
            player.sendSystemMessage(Component.literal("§7[代码方块] 对准方块按 B 打开图形化编辑器；按 O 手动运行一次。"));
        }
        // SUCCESS is returned even when no CodeBlockEntity is found at pos.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        return interact(state, level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        return interact(state, level, pos, player);
    }
}
