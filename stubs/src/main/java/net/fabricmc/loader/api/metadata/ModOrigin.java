// 替身：代替 Fabric Loader 的 ModOrigin（模组来自的 jar 或目录）。
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public record ModOrigin(List<Path> getPaths) {}
