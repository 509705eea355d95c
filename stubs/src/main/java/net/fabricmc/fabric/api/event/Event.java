// 替身：代替 Fabric API 的 Event：登记监听器，替身游戏按登记顺序逐个调用。
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Fabric's Event, has no invoker().
 */
public final class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();

    public void register(T handler) { handlers.add(handler); }

    public List<T> handlers() { return handlers; }
}
