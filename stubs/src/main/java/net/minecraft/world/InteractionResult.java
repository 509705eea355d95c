// 替身：代替 Minecraft 26.1 的 InteractionResult（交互结果）。
package net.minecraft.world;

/**
 * Lacks Minecraft's FAIL and CONSUME results.
 */
public final class InteractionResult {
    public static final InteractionResult SUCCESS = new InteractionResult();
    public static final InteractionResult PASS = new InteractionResult();
    public static final InteractionResult TRY_WITH_EMPTY_HAND = new InteractionResult();

    private InteractionResult() {}
}
