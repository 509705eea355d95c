/*
 * Runs the game's client main class as a child process on the given game directory, with the mod
 * jar and the target/lib jars on the classpath. A daemon thread appends each stdout line to lines.
 * send writes a command, await blocks until a matching line appears, and place chains the two to
 * learn a new block's id. close sends quit and kills the process if it is still running after 20
 * s.
 */
package lanvaren;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 测试用：像玩家那样用 README 的启动命令开替身游戏，逐行发命令、读打印的行。 */
final class Game implements AutoCloseable {
    final Path dir;
    private final Process process;
    private final PrintWriter in;
    /**
     * Copy-on-write because the reader thread appends while tests index and stream the list.
     */
    final List<String> lines = new CopyOnWriteArrayList<>();

    Game(Path dir) throws IOException {
        this.dir = dir;
        dir.toFile().mkdirs();
        String cp = Path.of("target", "lanvaren.jar").toAbsolutePath() + java.io.File.pathSeparator
                + Path.of("target", "lib").toAbsolutePath() + "/*";
        process = new ProcessBuilder("java", "-cp", cp, "net.minecraft.client.main.Main", "--gameDir", dir.toString())
                .redirectError(dir.resolve("stderr.txt").toFile()).start();
        in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {}
        });
        reader.setDaemon(true);
        reader.start();
    }

    Game send(String command) {
        in.println(command);
        return this;
    }

    /** 等到（从第 from 行起）有一行匹配 regex，返回匹配；超时则失败。 */
    Matcher await(String regex, int from) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + 20_000;
        // i only moves over lines that already exist, and the loop sleeps 20 ms when it has caught
        // up, until the 20 s deadline. Because it uses find, a regex without anchors may match in
        // the middle of a line.
        for (int i = from; System.currentTimeMillis() < end; ) {
            if (i < lines.size()) {
                Matcher m = p.matcher(lines.get(i++));
                if (m.find()) return m;
            } else {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("没等到 " + regex + "，输出：\n" + String.join("\n", lines));
    }

    Matcher await(String regex) throws InterruptedException { return await(regex, 0); }

    /** 放一个代码方块，返回它的 id。 */
    String place(int x, int y, int z) throws InterruptedException {
        send("place " + x + " " + y + " " + z);
        return await("\\[block " + x + " " + y + " " + z + "\\] id=(\\w{10}) ").group(1);
    }

    Path programs() { return dir.resolve("saves/world/res/program"); }

    @Override
    public void close() throws Exception {
        send("quit");
        if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
