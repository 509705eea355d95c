// 替身：代替 Minecraft 26.1 的 BooleanProperty（方块状态的布尔属性）。
package net.minecraft.world.level.block.state.properties;

/**
 * Equality is by identity here, whereas Minecraft's properties compare by name and values.
 */
public final class BooleanProperty {
    private final String name;

    private BooleanProperty(String name) { this.name = name; }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }

    public String getName() { return name; }
}
