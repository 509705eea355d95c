// 替身：代替 Minecraft 26.1 的 HitResult（准星指向的目标）。
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    public abstract Type getType();
}
