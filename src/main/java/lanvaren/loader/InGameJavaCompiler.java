/*
 * Turns one Java source string into a map of class names to bytecode. It uses the platform
 * compiler when the runtime exposes one and otherwise a reflectively loaded ECJ bridge. compile
 * writes the source into a temporary directory under a name taken from the first class declaration
 * the regex finds. It then runs the compiler with an output directory and a classpath built from
 * every loaded Fabric mod plus the minecraft container, and walks the output for .class files.
 * Both compiler paths report through the same Result, whose ok flag decides whether error or
 * classes holds the answer.
 */
package lanvaren.loader;

import lanvaren.LanvaRen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * 游戏内 JDK 编译器：调用系统 javac 把 Java 源编译为字节码。
 *
 * <p>关键：游戏内 .java 编译时必须把 MC 与所有模组的 jar 放入 classpath，
 * 否则会"找不到 net.minecraft.* 符号"。
 */
public final class InGameJavaCompiler {
    private InGameJavaCompiler() {}

    /**
     * Mutable outcome holder: when ok is false only error is set, when true classes maps dotted
     * binary names to bytecode in the order the output walk found them.
     */
    public static final class Result {
        public boolean ok;
        public String error;
        public Map<String, byte[]> classes = new LinkedHashMap<>();
    }

    /**
     * 编译 Java 源码到字节码。优先系统 javac（JDK），
     * 若当前运行在 JRE 则回退到可选的 ECJ 附加模组。
     */
    public static Result compile(String source) {
        Result r = new Result();
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null when the runtime has no javac, and a null from tryEcj
        // means the bridge is absent too, so only then is the no-JDK message returned.
        if (compiler == null) {
            // JRE 环境：回退到 ECJ（Eclipse 编译器）
            Result viaEcj = tryEcj(source);
            if (viaEcj != null) return viaEcj;
            r.ok = false;
            r.error = "未检测到系统 JDK 的 javac（当前为 JRE）。请用 JDK 启动 MC，或安装 ecj 可选附加模组。";
            return r;
        }
        String className = extractClassName(source);
        if (className == null) {
            r.ok = false;
            r.error = "源码中找不到顶层 class 名称。";
            return r;
        }

        try {
            Path tmp = Files.createTempDirectory("codeblock-compile");
            // javac requires the file name to match the public class name; the regex captures a
            // plain identifier with no dots, so for CB_stone the file is tmp/CB_stone.java.
            Path srcFile = tmp.resolve(className.replace('.', '/') + ".java");
            Files.createDirectories(srcFile.getParent());
            Files.writeString(srcFile, source);

            Path outDir = tmp.resolve("out");
            Files.createDirectories(outDir);

            // ★ 关键：构建游戏内 classpath，覆盖 MC + 所有模组类
            List<String> args = new ArrayList<>();
            args.add("-d");
            args.add(outDir.toString());
            args.add("-encoding");
            args.add("UTF-8");
            String cp = buildClasspath();
            // An empty classpath leaves -cp off entirely, so javac falls back to its default
            // classpath.
            if (!cp.isEmpty()) {
                args.add("-cp");
                args.add(cp);
            }
            args.add(srcFile.toString());

            ByteArrayOutputStream err = new ByteArrayOutputStream();
            // Null in and out streams make javac use the process defaults, diagnostics are
            // captured in err, and rc is zero only on a successful compile.
            int rc = compiler.run(null, null, err, args.toArray(new String[0]));
            if (rc != 0) {
                r.ok = false;
                r.error = "编译失败:\n" + err.toString(StandardCharsets.UTF_8);
                return r;
            }

            // 收集所有产物 .class（含内部类）
            List<Path> files = new ArrayList<>();
            try (Stream<Path> stream = Files.walk(outDir)) {
                stream.filter(x -> x.toString().endsWith(".class")).forEach(files::add);
            }
            for (Path p : files) {
                // Example trace: out/pkg/Foo$Bar.class relativizes to pkg/Foo$Bar.class, loses its
                // six-character suffix, and becomes pkg.Foo$Bar, the binary name a class loader
                // expects; backslashes are normalised first so Windows paths take the same route.
                String rel = outDir.relativize(p).toString().replace('\\', '/');
                rel = rel.substring(0, rel.length() - 6); // strip .class
                rel = rel.replace('/', '.');
                r.classes.put(rel, Files.readAllBytes(p));
            }
            r.ok = true;
        } catch (IOException e) {
            r.ok = false;
            r.error = "IO 错误: " + e;
        }
        return r;
    }

    private static String extractClassName(String src) {
        // Optional public and final prefixes are allowed; for "public final class CB_stone
        // implements X" group 1 is CB_stone, and text with no class keyword yields null.
        Pattern p = Pattern.compile("(?:public\\s+)?(?:final\\s+)?class\\s+([A-Za-z_][A-Za-z0-9_]*)");
        Matcher m = p.matcher(src);
        return m.find() ? m.group(1) : null;
    }

    /** 拼出编译所需的完整 classpath：MC + 所有 Fabric 模组 jar。 */
    private static String buildClasspath() {
        List<Path> paths = new ArrayList<>();
        try {
            // 所有加载的模组的 jar 路径
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                try {
                    // A failure for one mod is caught here, so it drops only that mod's jars and
                    // the loop continues with the rest.
                    for (Path p : mod.getOrigin().getPaths()) {
                        if (p.toString().endsWith(".jar")) paths.add(p);
                    }
                } catch (Exception ignored) {}
            }
            // Mojang 核心类（net.minecraft.* 等）在 minecraft 模组的 origin 里
            ModContainer mc = FabricLoader.getInstance()
                    .getModContainer("minecraft").orElse(null);
            if (mc != null) {
                try {
                    // Unlike the loop above, these paths skip the .jar filter, so non-jar entries
                    // are kept and a jar already collected may appear twice.
                    for (Path p : mc.getOrigin().getPaths()) paths.add(p);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            LanvaRen.LOGGER.warn("构建编译 classpath 失败: {}", e.getMessage());
        }
        StringBuilder sb = new StringBuilder();
        for (Path p : paths) {
            // Entries are joined with the platform separator, ':' on Unix-like systems and ';' on
            // Windows.
            if (sb.length() > 0) sb.append(File.pathSeparatorChar);
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * 用 ECJ 编译（JRE 环境回退）。
     * 若 classpath 里没有 ecj（软依赖未装），返回 null → 调用方报无 javac。
     */
    private static Result tryEcj(String source) {
        try {
            // The bridge is looked up by name so this class loads without ECJ present; a
            // ClassNotFoundException falls to the catch and yields null.
            Class<?> ecj = Class.forName("codeblock_ecj.EcjCompiler");
            Object compiled = ecj.getMethod("compile", String.class, String.class).invoke(null, source, buildClasspath());
            Class<?> compiledClass = compiled.getClass();
            // The bridge result is read through public fields named ok, error and classes, matched
            // by name and cast to the same types Result uses.
            boolean ok = (Boolean) compiledClass.getField("ok").get(compiled);
            if (!ok) {
                Result r = new Result();
                r.ok = false;
                r.error = (String) compiledClass.getField("error").get(compiled);
                return r;
            }
            Result r = new Result();
            r.ok = true;
            @SuppressWarnings("unchecked")
            Map<String, byte[]> classes = (Map<String, byte[]>) compiledClass.getField("classes").get(compiled);
            r.classes.putAll(classes);
            return r;
        } catch (Throwable t) {
            return null; // ecj 不在 classpath 或反射失败
        }
    }
}
