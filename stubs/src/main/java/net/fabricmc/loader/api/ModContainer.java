// 替身：代替 Fabric Loader 的 ModContainer（只用到来源）。
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModOrigin;

public record ModContainer(ModOrigin getOrigin) {}
