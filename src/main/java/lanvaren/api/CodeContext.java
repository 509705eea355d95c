package lanvaren.api;

/**
 * 暴露给用户代码方块脚本的接口。
 */
public interface CodeContext {

    /** 读取某方向输入的红石强度 */
    int readInput(int dir);

    /** 设置某方向输出的红石强度 */
    void writeOutput(int dir, int level);

    /** 读取持久状态 */
    int getStateInt(String key);

    /** 写入持久状态 */
    void setState(String key, int value);

    /** 延迟指定的 tick 数 */
    void sleepTicks(long ticks);

    /** 发送聊天消息 */
    void sendMessage(String message);

    /** 发送可点击聊天消息（点击执行指令） */
    void sendClickable(String label, String command);

    /** 播放声音 */
    void playSound(String soundId);

    /** 在动作条显示消息 */
    void sendActionBar(String message);

    /** 屏幕标题 */
    void sendTitle(String title);

    /** 六个方向红石强度的最大值 */
    int readInputMax();

    /** 同时写入所有面的输出 */
    void writeOutputAll(int level);

    /** 按指定音量播放声音 */
    void playAudio(String soundId, float volume);
}
