// 替身：代替 Minecraft 26.1 的 FriendlyByteBuf：先写入字节，再按写入顺序读出。
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    public FriendlyByteBuf writeInt(int v) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(v).array());
        return this;
    }

    public int readInt() {
        return in().getInt();
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        out.writeBytes(b);
        return this;
    }

    public String readUtf() {
        byte[] b = new byte[readInt()];
        in().get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private ByteBuffer in() {
        if (in == null) in = ByteBuffer.wrap(out.toByteArray());
        return in;
    }
}
