/*
 * Starts a server with a directional emitter below a code block. Through EntityContext it checks
 * that the block reads the emitter's signal and that its own output reaches the block above on the
 * matching side.
 */
package lanvaren.block;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lanvaren.LanvaRen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 红石的方向：代码方块与原版有方向的方块（如中继器）互相读得到。 */
class EntityContextTest {
    /** 像朝上的中继器：只有上方的方块（用 DOWN 读它）读到 15。 */
    static final class UpwardEmitter extends Block {
        UpwardEmitter() { super(BlockBehaviour.Properties.of()); }
        @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return direction == Direction.DOWN ? 15 : 0;
        }
    }

    @Test
    void readsDirectionalEmittersAndPowersTheNeighbourOnTheWrittenSide(@TempDir Path dir) throws Exception {
        MinecraftServer server = new MinecraftServer(dir, "world");
        server.start();
        BlockPos below = new BlockPos(0, 0, 0), pos = new BlockPos(0, 1, 0);
        CompletableFuture<CodeBlockEntity> be = new CompletableFuture<>();
        // World changes run on the server thread; the future hands the new block entity back, and
        // the test waits up to 5 s for it.
        server.execute(() -> {
            server.overworld().setBlock(below, new UpwardEmitter().defaultBlockState(), Block.UPDATE_ALL);
            server.overworld().setBlock(pos, LanvaRen.CODE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
            be.complete((CodeBlockEntity) server.overworld().getBlockEntity(pos));
        });
        EntityContext ctx = new EntityContext(be.get(5, TimeUnit.SECONDS));
        // Channel 0 is the side below, where the emitter sits; every other side gives 0, so the
        // maximum is 15 too.
        assertEquals(15, ctx.readInput(0));
        assertEquals(15, ctx.readInputMax());
        ctx.writeOutput(1, 9); // 朝上输出：上方的方块用 DOWN 读到
        CompletableFuture<Integer> above = new CompletableFuture<>();
        // Read on the server thread the way the block above would read it: the signal at pos,
        // asked with DOWN.
        server.execute(() -> above.complete(server.overworld().getSignal(pos, Direction.DOWN)));
        assertEquals(9, above.get(5, TimeUnit.SECONDS));
        server.halt();
    }
}
