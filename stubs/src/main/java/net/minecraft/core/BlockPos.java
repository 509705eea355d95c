// 替身：代替 Minecraft 26.1 的 BlockPos 与它的网络编解码器。
package net.minecraft.core;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record BlockPos(int getX, int getY, int getZ) {
    public static final StreamCodec<FriendlyByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>() {
        @Override public BlockPos decode(FriendlyByteBuf buf) {
            return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
        }
        @Override public void encode(FriendlyByteBuf buf, BlockPos pos) {
            buf.writeInt(pos.getX()).writeInt(pos.getY()).writeInt(pos.getZ());
        }
    };

    public BlockPos relative(Direction d) {
        return new BlockPos(getX + d.getStepX(), getY + d.getStepY(), getZ + d.getStepZ());
    }

    @Override
    public String toString() {
        // Gives "1 2 3" where Minecraft gives BlockPos{x=1, y=2, z=3}.
        return getX + " " + getY + " " + getZ;
    }
}
