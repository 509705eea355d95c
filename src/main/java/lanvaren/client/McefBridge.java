package lanvaren.client;

import net.dimaskama.mcef.api.MCEFApi;
import net.minecraft.client.Minecraft;

/**
 * 集中放置对 MCEF API 的调用：初始化内核、打开代码方块图形化编辑器。
 */
final class McefBridge {
    /** MCEF 初始化句柄；尚未初始化时为 null。 */
    static volatile MCEFApi.Initialization initialization;

    private McefBridge() {}

    /** 触发 MCEF 内核的初始化。若初始化抛出异常，则 initialization 保持 null。 */
    static void init() {
        initialization = MCEFApi.initialize();
    }

    /** 打开代码方块编辑器；浏览器内核未初始化完成时会显示安装/下载进度。 */
    static void openEditor(String blockId, String program) {
        Minecraft.getInstance().setScreenAndShow(new BlocklyScreen(blockId, program));
    }
}
