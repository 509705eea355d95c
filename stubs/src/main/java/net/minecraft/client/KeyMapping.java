// 替身：代替 Minecraft 26.1 的 KeyMapping：按下次数由启动器的 key 命令累加，consumeClick 逐次取走。
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final int defaultKey;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, Category category) {
        // Name and category are dropped, and unlike Minecraft the mapping does not add itself to
        // ALL.
        this.defaultKey = defaultKey;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** 按下某个键（GLFW 键码）：绑定它的映射各记一次。 */
    public static void click(int key) {
        for (KeyMapping m : ALL) if (m.defaultKey == key) m.clickCount++;
    }

    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.fromNamespaceAndPath("minecraft", "misc"));
    }
}
