package lanvaren.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Single source of truth for the mod's {@code res/...} paths.
 * Resolves under the world root once one has been set; falls back to the
 * Fabric config dir otherwise.
 *
 * Centralising the path math keeps callsites tiny and makes the layout
 * greppable.
 */
public final class CodeBlockPaths {
    private CodeBlockPaths() {}

    /**
     * Process-global world root. Set via {@link #setWorldRoot(Path)}.
     * Volatile reads so worker-thread I/O sees the update without explicit
     * synchronization. Null until set.
     */
    private static volatile Path worldRoot = null;

    private static final Path FALLBACK =
            FabricLoader.getInstance().getConfigDir().resolve("codeblock");

    /**
     * Anchor every {@code res/...} path under the given root.
     * Creates the program and media directories as a side effect so callers
     * about to write into them don't need to worry about existence.
     */
    public static void setWorldRoot(Path root) {
        worldRoot = root;
        try { Files.createDirectories(programsDir()); } catch (Exception ignored) {}
        try { Files.createDirectories(mediaDir()); } catch (Exception ignored) {}
        migrateOldPrograms();
    }

    private static Path root() { return worldRoot != null ? worldRoot : FALLBACK; }

    public static Path programsDir() { return root().resolve("res").resolve("program"); }
    public static Path mediaDir() { return root().resolve("res").resolve("media"); }
    public static Path classesDir() { return root().resolve("res").resolve("classes"); }
    public static Path scriptsDir() { return root().resolve("res").resolve("scripts"); }

    /**
     * Migration from the old layout (programs under {@code codeblock/programs/}
     * in the Fabric config dir). Moves any lingering {@code CB_*} files there
     * into the current programs directory, skipping names that already exist.
     *
     * Runs on every {@code setWorldRoot} call but is idempotent — subsequent
     * calls find nothing to move.
     */
    private static void migrateOldPrograms() {
        Path old = FALLBACK.resolve("programs");
        if (!Files.isDirectory(old)) return;
        Path target = programsDir();
        try (Stream<Path> s = Files.list(old)) {
            s.forEach(p -> {
                String name = p.getFileName().toString();
                if (!name.startsWith("CB_")) return;
                Path dest = target.resolve(name);
                if (Files.exists(dest)) return;  // already migrated
                try { Files.move(p, dest, StandardCopyOption.REPLACE_EXISTING); }
                catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }
}
