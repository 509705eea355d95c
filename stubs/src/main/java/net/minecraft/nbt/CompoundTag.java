// 替身：代替 Minecraft 26.1 的 CompoundTag；存档时也当作 ValueOutput/ValueInput 用（只存字符串值）。
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CompoundTag implements ValueInput, ValueOutput {
    /**
     * Holds string values only; the game's CompoundTag keeps typed values.
     */
    public final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) { values.put(key, value); }

    @Override
    public String getStringOr(String key, String def) { return values.getOrDefault(key, def); }
}
