/*
 * Copies code block program files out of data packs into the programs directory. sync scans the
 * game directory's datapacks folder first and then the world's, and each scan handles unpacked
 * pack folders and .zip packs. Every matching file is written flat under its bare file name with
 * replacement, so a later copy of the same name overwrites an earlier one. Read and copy failures
 * are swallowed, and only successful copies are counted and logged.
 */
package lanvaren.loader;

import lanvaren.LanvaRen;
import lanvaren.util.CodeBlockPaths;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * 数据包同步器：把 {@code datapacks/<pack>/data/.../codeblocks/} 的 .class/.java/.codescript
 * 复制到程序目录。
 * <p>
 * 支持两种来源：
 * <ul>
 *   <li>世界目录 {@code <world>/datapacks/*}；</li>
 *   <li>游戏目录 {@code .minecraft/datapacks/*}。</li>
 * </ul>
 */
public final class DataPackSync {
    private DataPackSync() {}

    public static void sync(MinecraftServer server) {
        Path programs = CodeBlockPaths.programsDir();

        int n = 0;
        // Global packs go first so that a world pack file with the same name overwrites them.
        Path global = FabricLoader.getInstance().getGameDir().resolve("datapacks");
        n += scanDir(global, programs);

        Path world = server.getWorldPath(LevelResource.DATAPACK_DIR);
        n += scanDir(world, programs);

        // The count includes overwritten copies, so two same-named files count as 2.
        if (n > 0) LanvaRen.LOGGER.info("[CodeBlock] 已从数据包复制 {} 个程序文件到 {}", n, programs);
    }

    /** 扫描一个 datapacks 目录：同时处理解压目录与 .zip 数据包 */
    private static int scanDir(Path datapacksDir, Path programs) {
        // A missing folder, such as a world without datapacks, yields 0 rather than an error.
        if (!Files.isDirectory(datapacksDir)) return 0;
        int n = 0;
        try (Stream<Path> packs = Files.list(datapacksDir)) {
            // 先收集目录与 zip 两类，分别处理；过滤掉无关条目
            List<Path> dirs = new ArrayList<>();
            List<Path> zips = new ArrayList<>();
            // Entries that are neither folders nor .zip files, such as pack.mcmeta files lying
            // loose, are skipped.
            packs.forEach(p -> {
                if (Files.isDirectory(p)) dirs.add(p);
                else if (p.toString().endsWith(".zip")) zips.add(p);
            });
            for (Path d : dirs) n += collect(d, programs);
            // Zips are copied after folders, so within one datapacks folder a zip's file wins a
            // name clash.
            for (Path z : zips) n += collectZip(z, programs);
        } catch (IOException e) {
            LanvaRen.LOGGER.warn("[CodeBlock] 扫描数据包失败: {}", e.getMessage());
        }
        return n;
    }

    private static boolean wanted(Path p) {
        // Backslashes are normalised so Windows paths match; for example
        // data/ns/codeblocks/Foo.java passes, data/ns/Foo.java does not.
        String s = p.toString().replace('\\', '/');
        return s.contains("/codeblocks/") && (s.endsWith(".class") || s.endsWith(".java") || s.endsWith(".codescript"));
    }

    private static int collect(Path packDir, Path programs) {
        int n = 0;
        Path data = packDir.resolve("data");
        if (!Files.isDirectory(data)) return 0;
        try (Stream<Path> ns = Files.walk(data)) {
            List<Path> hits = new ArrayList<>();
            // Matches are gathered first because the copy throws a checked IOException, which a
            // stream lambda cannot.
            ns.filter(DataPackSync::wanted).forEach(hits::add);
            for (Path p : hits) {
                try {
                    // Only the file name is kept, so nested subfolders and namespaces are
                    // flattened.
                    Files.copy(p, programs.resolve(p.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                    n++;
                } catch (IOException ignored) {}
            }
        } catch (IOException ignored) {}
        return n;
    }

    /** 从 .zip 数据包内读取 data/.../codeblocks/ 下的所有程序文件。 */
    private static int collectZip(Path zip, Path programs) {
        int n = 0;
        // A zip without a data folder makes the walk throw, which is caught here, returning the
        // count so far.
        try (FileSystem fs = FileSystems.newFileSystem(zip, (ClassLoader) null)) {
            Path data = fs.getPath("data");
            try (Stream<Path> ns = Files.walk(data)) {
                List<Path> hits = new ArrayList<>();
                ns.filter(DataPackSync::wanted).forEach(hits::add);
                for (Path p : hits) {
                    try (InputStream in = Files.newInputStream(p)) {
                        Files.copy(in, programs.resolve(p.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
                        n++;
                    } catch (IOException ignored) {}
                }
            }
        } catch (IOException ignored) {}
        return n;
    }
}
