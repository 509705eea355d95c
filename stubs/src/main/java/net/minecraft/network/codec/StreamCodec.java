// 替身：代替 Minecraft 26.1 的 StreamCodec（编码到缓冲区、从缓冲区解码）。
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
                                                  Function<T1, C> factory) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) { return factory.apply(codec1.decode(buf)); }
            @Override public void encode(B buf, C value) { codec1.encode(buf, getter1.apply(value)); }
        };
    }
}
