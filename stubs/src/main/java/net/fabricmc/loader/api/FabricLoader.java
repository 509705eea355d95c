// 替身：代替 Fabric Loader 的 FabricLoader：在类路径上找各模组的 fabric.mod.json，记下来源与入口点；
// 游戏目录取系统属性 fabric.gameDir（启动器按 --gameDir 设置），默认 run。
package net.fabricmc.loader.api;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) { this.gameDir = gameDir; }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader(Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath());
        }
        return instance;
    }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public Collection<ModContainer> getAllMods() { return mods.values(); }

    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    /** 找到全部模组：minecraft 的来源是替身自己的 jar，其余来自类路径上的 fabric.mod.json。 */
    public void loadMods() throws Exception {
        Path self = Path.of(FabricLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        mods.put("minecraft", new ModContainer(new ModOrigin(List.of(self))));
        Enumeration<URL> found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            JsonObject json;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(r).getAsJsonObject();
            }
            String u = url.toString();
            Path origin = u.startsWith("jar:")
                    ? Path.of(URI.create(u.substring(4, u.indexOf("!/"))))
                    : Path.of(url.toURI()).getParent();
            mods.put(json.get("id").getAsString(), new ModContainer(new ModOrigin(List.of(origin))));
            JsonObject eps = json.getAsJsonObject("entrypoints");
            if (eps == null) continue;
            for (String key : eps.keySet()) {
                for (JsonElement e : eps.getAsJsonArray(key)) {
                    entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(e.getAsString());
                }
            }
        }
    }

    /** 按入口点名创建各模组登记的类的实例。 */
    public <T> List<T> getEntrypoints(String key, Class<T> type) throws Exception {
        List<T> list = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            // Only plain class-name strings work, and a new instance is made on each call; Fabric
            // also accepts entries written as objects with an adapter and a value, and reuses the
            // instance it creates for an entrypoint.
            list.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
        }
        return list;
    }
}
