package lanvaren.api;

/**
 * 用户代码方块的入口，每次运行时调用一次 onTick(ctx, gameTime)。
 */
public interface CodeBlockProgram {
    void onTick(CodeContext ctx, long gameTime);
}
