// 替身：代替 Minecraft 26.1 的 FriendlyByteBuf：先写入字节，再按写入顺序读出。
// 字符串如游戏一样有长度上限（不指定时 32767 个字符），超出则抛异常。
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

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("字符串过长: " + s.length() + " > " + maxLength);
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        out.writeBytes(b);
        return this;
    }

    public String readUtf() { return readUtf(32767); }

    public String readUtf(int maxLength) {
        int n = readInt();
        if (n > maxLength * 3L) throw new IllegalArgumentException("字符串过长: " + n + " 字节");
        byte[] b = new byte[n];
        in().get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private ByteBuffer in() {
        // Snapshots the bytes at first read, so later writes are never readable, unlike the game's
        // Netty-backed buffer.
        if (in == null) in = ByteBuffer.wrap(out.toByteArray());
        return in;
    }
}
