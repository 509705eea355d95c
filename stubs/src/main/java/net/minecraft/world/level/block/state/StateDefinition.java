// 替身：代替 Minecraft 26.1 的 StateDefinition：收集方块的属性，给出默认状态（布尔属性默认 false）。
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) { this.any = any; }

    public S any() { return any; }

    public static final class Builder<O, S> {
        private final O owner;
        private final List<BooleanProperty> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(BooleanProperty... ps) {
            properties.addAll(List.of(ps));
            return this;
        }

        /**
         * Creates a single state with every property false, whereas Minecraft creates one state
         * for each combination of values.
         */
        public StateDefinition<O, S> create(BiFunction<O, Map<BooleanProperty, Boolean>, S> factory) {
            Map<BooleanProperty, Boolean> values = new LinkedHashMap<>();
            for (BooleanProperty p : properties) values.put(p, false);
            return new StateDefinition<>(factory.apply(owner, values));
        }
    }
}
