// 替身：代替 Minecraft 26.1 的 Player：有位置，能收到消息。
package net.minecraft.world.entity.player;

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

    public abstract void sendSystemMessage(Component message);
}
