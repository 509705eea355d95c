// 替身：代替 Minecraft 26.1 的 Registry：按 id 存放条目。
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<Identifier, T> byId = new ConcurrentHashMap<>();

    public Registry(String name) {
        this.key = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", name));
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // A repeated id overwrites the entry here; Minecraft's registry rejects duplicate keys.
        registry.byId.put(id, value);
        return value;
    }

    public T getValue(Identifier id) { return byId.get(id); }

    public Identifier getKey(T value) {
        for (Map.Entry<Identifier, T> e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
}
