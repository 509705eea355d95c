// 替身：代替 Minecraft 26.1 的 Identifier（命名空间:路径）。
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "命名空间:路径"，没有命名空间时为 minecraft。 */
    public static Identifier parse(String id) {
        // No character check; Minecraft rejects invalid namespaces or paths.
        int i = id.indexOf(':');
        return i < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, i), id.substring(i + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
