// 替身：代替 Minecraft 26.1 的 Player：有位置，能收到消息，够得着交互距离内的方块。
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public abstract class Player {
    private final double x, y, z;

    protected Player(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /** 眼睛（脚下 1.62 格高）到方块最近点的距离小于交互距离 4.5 加 buffer。 */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double dx = Math.max(0, Math.max(pos.getX() - x, x - pos.getX() - 1));
        double dy = Math.max(0, Math.max(pos.getY() - (y + 1.62), y + 1.62 - pos.getY() - 1));
        double dz = Math.max(0, Math.max(pos.getZ() - z, z - pos.getZ() - 1));
        // Fixed 4.5; Minecraft reads the player's block interaction range attribute.
        double range = 4.5 + buffer;
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public abstract void sendSystemMessage(Component message);
}
