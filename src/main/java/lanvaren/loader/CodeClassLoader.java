/*
 * Turns a map of class names to bytecode into classes, defining each entry only when the usual
 * parent-first lookup reaches it.
 */
package lanvaren.loader;

import java.util.Map;

/**
 * 用户程序的类加载器：从内存中的字节码（类名 → 字节）定义类。
 * <p>
 * 同一映射里的其它类（内部类）也从映射解析；父加载器是模组自身的类加载器，
 * 因此程序能看到 {@code lanvaren.api}。
 */
public final class CodeClassLoader extends ClassLoader {
    private final Map<String, byte[]> classes;

    public CodeClassLoader(Map<String, byte[]> classes) {
        super(CodeClassLoader.class.getClassLoader());
        this.classes = classes;
    }

    /** 定义（只定义一次）并返回映射中的类。 */
    public Class<?> loadDefined(String name) throws ClassNotFoundException {
        // loadClass asks the parent loader first, so a map entry whose name the mod's loader
        // already resolves is never defined from the map.
        return loadClass(name);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes = classes.get(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        try {
            return defineClass(name, bytes, 0, bytes.length);
        } catch (LinkageError e) {
            // 类名不符、字节码损坏等：当作加载失败报给方块，而不是让错误冲出服务端 tick
            throw new ClassNotFoundException("无法定义类 " + name + "：" + e.getMessage(), e);
        }
    }
}
