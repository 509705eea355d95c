/*
 * Tests ProgramLoader.resolve on files in a temporary world's program folder. A .java source with
 * a nested class must compile and run, and each kind of bad program must produce its error.
 * compileAs builds class files with the test's own classpath and stores the bytes under a CB_ name
 * that may differ from the class inside.
 */
package lanvaren.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import lanvaren.api.CodeContext;
import lanvaren.util.CodeBlockPaths;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 程序加载的规则与错误（模组以打好的 jar 在类路径上，如在游戏里）。 */
class ProgramLoaderIT {
    @TempDir Path dir;

    Path programs() throws Exception {
        // Points the world root at the temp directory on every call, before asking for the
        // programs folder.
        CodeBlockPaths.setWorldRoot(dir);
        return CodeBlockPaths.programsDir();
    }

    /** 编译 src 里名为 cls 的类，把它的字节码存成 programs 里的 CB_<id>.class */
    void compileAs(String id, String cls, String src) throws Exception {
        Path srcDir = Files.createDirectories(dir.resolve("src"));
        Files.writeString(srcDir.resolve(cls + ".java"), src);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), "-d", srcDir.toString(), srcDir.resolve(cls + ".java").toString()));
        // Only the file is renamed and the class keeps its own name; case d relies on this.
        Files.copy(srcDir.resolve(cls + ".class"), programs().resolve("CB_" + id + ".class"));
    }

    @Test
    void javaProgramWithInnerClassesCompilesAgainstTheModJarAndRuns() throws Exception {
        FabricLoader.getInstance().loadMods();
        Files.writeString(programs().resolve("CB_j.java"), """
                import lanvaren.api.*;
                public class CB_j implements CodeBlockProgram {
                    static class Helper { int value() { return 9; } }
                    public void onTick(CodeContext ctx, long tick) { ctx.writeOutput(3, new Helper().value()); }
                }""");
        List<Object> calls = new ArrayList<>();
        CodeContext ctx = (CodeContext) Proxy.newProxyInstance(CodeContext.class.getClassLoader(),
                new Class<?>[] {CodeContext.class}, (p, m, a) -> calls.add(m.getName() + List.of(a)));
        // Compiles CB_j.java, including its Helper class, and runs one tick, which must make
        // exactly one call, writeOutput(3, 9).
        ProgramLoader.resolve("j").onTick(ctx, 0);
        assertEquals(List.of("writeOutput[3, 9]"), calls);
    }

    @Test
    void loadErrorsAreReportedAsExceptions() throws Exception {
        // An id with no file gives null, not an exception.
        assertNull(ProgramLoader.resolve("none"));
        // This compiles, but class A does not implement CodeBlockProgram.
        Files.writeString(programs().resolve("CB_a.java"), "public class A { }");
        assertEquals("编译产物中未找到实现 CodeBlockProgram 的类。",
                assertThrows(RuntimeException.class, () -> ProgramLoader.resolve("a")).getMessage());
        // An interface only, so there is no top-level class name to find.
        Files.writeString(programs().resolve("CB_b.java"), "interface Nothing { }");
        assertEquals("源码中找不到顶层 class 名称。",
                assertThrows(RuntimeException.class, () -> ProgramLoader.resolve("b")).getMessage());
        compileAs("c", "CB_c", "public class CB_c { }");
        assertEquals("类 CB_c 未实现 CodeBlockProgram。",
                assertThrows(RuntimeException.class, () -> ProgramLoader.resolve("c")).getMessage());
        // Other's bytes are stored as CB_d.class, and defining class CB_d from them fails with
        // ClassNotFoundException.
        compileAs("d", "Other", "public class Other implements lanvaren.api.CodeBlockProgram {"
                + " public void onTick(lanvaren.api.CodeContext c, long t) { } }");
        assertTrue(assertThrows(ClassNotFoundException.class, () -> ProgramLoader.resolve("d"))
                .getMessage().startsWith("无法定义类 CB_d"));
    }
}
