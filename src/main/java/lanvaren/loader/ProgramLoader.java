/*
 * Turns a block id into a CodeBlockProgram from a file in the programs directory. resolve takes
 * the file bestFile chooses and dispatches on its extension. Java source is compiled in game and
 * its classes are defined through a CodeClassLoader, and a prebuilt class file is defined
 * directly. Anything else goes to the DSL compiler.
 */
package lanvaren.loader;

import lanvaren.api.CodeBlockProgram;
import lanvaren.dsl.Dsl;
import lanvaren.util.CodeBlockPaths;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * 程序加载器：根据方块 id 到程序目录查找并编译/解析对应的程序。
 * <p>
 * 加载顺序（优先级从高到低）：
 * <ol>
 *   <li>{@code CB_<id>.java}     ← 游戏内编译</li>
 *   <li>{@code CB_<id>.class}    ← 外部构建的产物</li>
 *   <li>{@code CB_<id>.codescript} ← DSL 脚本</li>
 * </ol>
 */
public final class ProgramLoader {
    private ProgramLoader() {}

    /** @return 存在的最佳程序文件（优先 java > class > codescript），没有则 null */
    public static Path bestFile(String blockId) {
        Path dir = CodeBlockPaths.programsDir();
        Path java = dir.resolve("CB_" + blockId + ".java");
        if (Files.exists(java)) return java;
        Path cls = dir.resolve("CB_" + blockId + ".class");
        if (Files.exists(cls)) return cls;
        Path script = dir.resolve("CB_" + blockId + ".codescript");
        if (Files.exists(script)) return script;
        return null;
    }

    /**
     * 解析并返回该方块的程序；java 编译后通过反射实例化。
     * @return 程序对象；无可用文件则 null
     * @throws Exception 编译或加载失败
     */
    public static CodeBlockProgram resolve(String blockId) throws Exception {
        Path f = bestFile(blockId);
        // A missing file is not an error; null lets the caller treat the block as having no
        // program.
        if (f == null) return null;
        String name = f.getFileName().toString();

        if (name.endsWith(".java")) {
            String src = Files.readString(f);
            InGameJavaCompiler.Result r = InGameJavaCompiler.compile(src);
            // Compiler diagnostics become the exception message, so callers see javac or ECJ
            // errors unchanged.
            if (!r.ok) throw new RuntimeException(r.error);
            CodeClassLoader cl = new CodeClassLoader(r.classes);
            // 找到第一个实现 CodeBlockProgram 的类
            for (Map.Entry<String, byte[]> e : r.classes.entrySet()) {
                Class<?> c = cl.loadDefined(e.getKey());
                if (CodeBlockProgram.class.isAssignableFrom(c)) {
                    return (CodeBlockProgram) c.getDeclaredConstructor().newInstance();
                }
            }
            throw new RuntimeException("编译产物中未找到实现 CodeBlockProgram 的类。");
        }

        if (name.endsWith(".class")) {
            byte[] bytes = Files.readAllBytes(f);
            String className = "CB_" + blockId; // 外部构建的默认类名约定
            // The bytes are registered only under CB_<id>, so for block id stone the file must
            // declare class CB_stone in the default package.
            CodeClassLoader cl = new CodeClassLoader(Map.of(className, bytes));
            Class<?> c = cl.loadDefined(className);
            if (!CodeBlockProgram.class.isAssignableFrom(c)) {
                throw new RuntimeException("类 " + className + " 未实现 CodeBlockProgram。");
            }
            return (CodeBlockProgram) c.getDeclaredConstructor().newInstance();
        }

        // codescript（DSL）：读文本并编译
        String src = Files.readString(f);
        return Dsl.compile(src);
    }
}
