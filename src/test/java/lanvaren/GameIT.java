/*
 * End-to-end tests, each launching a Game on a JUnit temp directory. They drive it with launcher
 * commands or by writing program files into the world's program folder, then assert on printed
 * lines, on files and on the editor's HTTP server. Most checks wait for a regex on a block line of
 * the form id=<10 chars> active=<bool> out=[six outputs] status=<text>. compileProgram builds Java
 * programs by wrapping a body in onTick and compiling it against the mod jar.
 */
package lanvaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 每个玩法一个测试：在替身游戏里用启动器命令操作，看打印出来的结果。 */
class GameIT {
    /**
     * A fresh folder per test; blockIdSurvivesSaveAndLoad opens two games on the same one so the
     * second loads the first's world.
     */
    @TempDir Path dir;

    /** 把一个 CodeBlockProgram 编译成 programs 目录里的 CB_<id>.class */
    static void compileProgram(Path programs, String id, String body) throws Exception {
        // The source goes into its own temp folder so only the class file lands in programs, and
        // its file name must match the public class CB_<id>.
        Path src = Files.createTempDirectory("src").resolve("CB_" + id + ".java");
        Files.writeString(src, javaProgram(id, body));
        Files.createDirectories(programs);
        // Compiled against target/lanvaren.jar so the lanvaren.api types resolve; run returns 0 on
        // success.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", "target/lanvaren.jar", "-d", programs.toString(), src.toString());
        assertEquals(0, rc);
    }

    static String javaProgram(String id, String body) {
        return "import lanvaren.api.*; public class CB_" + id + " implements CodeBlockProgram {"
                + " public void onTick(CodeContext ctx, long tick) { " + body + " } }";
    }

    @Test
    void modStartPutsBlockFirstInTabAndPlaces() throws Exception {
        try (Game g = new Game(dir)) {
            g.await("^\\[tab\\] functional_blocks: lanvaren:code_block, minecraft:");
            g.place(0, 0, 0);
            g.await("\\[block 0 0 0\\] id=\\w{10} active=false out=\\[0,0,0,0,0,0\\]");
        }
    }

    @Test
    void serverStartCreatesWorldDirsSyncsDatapacksAndMigrates() throws Exception {
        // A folder datapack in the game directory's datapacks: files under
        // data/<namespace>/codeblocks must be copied into the world's program folder.
        Path packFile = dir.resolve("datapacks/p1/data/demo/codeblocks/CB_aaaaaaaaaa.codescript");
        Files.createDirectories(packFile.getParent());
        Files.writeString(packFile, "cout(0, 1);");
        Path zip = dir.resolve("saves/world/datapacks/p2.zip");
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Nested under codeblocks/sub, yet expected flat as programs/CB_bbbbbbbbbb.java; the
            // entry outside codeblocks must not be copied.
            z.putNextEntry(new ZipEntry("data/demo/codeblocks/sub/CB_bbbbbbbbbb.java"));
            z.write("class X {}".getBytes());
            z.putNextEntry(new ZipEntry("data/demo/other/CB_notcopied.java"));
        }
        // The old program folder: CB_ files are moved out of it, while other files such as
        // notes.txt stay.
        Path old = dir.resolve("config/codeblock/programs");
        Files.createDirectories(old);
        Files.writeString(old.resolve("CB_cccccccccc.codescript"), "cout(0, 2);");
        Files.writeString(old.resolve("notes.txt"), "stay");
        try (Game g = new Game(dir)) {
            g.place(0, 0, 0); // 方块出现时服务端已启动
            assertTrue(Files.isDirectory(dir.resolve("saves/world/res/media")));
            assertTrue(Files.exists(g.programs().resolve("CB_aaaaaaaaaa.codescript")));
            assertTrue(Files.exists(g.programs().resolve("CB_bbbbbbbbbb.java")));
            assertFalse(Files.exists(g.programs().resolve("CB_notcopied.java")));
            assertTrue(Files.exists(g.programs().resolve("CB_cccccccccc.codescript")));
            assertFalse(Files.exists(old.resolve("CB_cccccccccc.codescript")));
            assertTrue(Files.exists(old.resolve("notes.txt")));
        }
    }

    @Test
    void blockIdSurvivesSaveAndLoad() throws Exception {
        String id;
        try (Game g = new Game(dir)) {
            id = g.place(3, 0, 0);
        }
        // The second game opens the same directory after the first quits and must print the block
        // with the unchanged id; the trailing space in the regex keeps a longer id from matching.
        try (Game g = new Game(dir)) {
            g.await("\\[block 3 0 0\\] id=" + id + " ");
        }
    }

    @Test
    void loadsJavaBeforeClassBeforeScriptAndReportsLoadErrors() throws Exception {
        try (Game g = new Game(dir)) {
            String id = g.place(0, 0, 0);
            Path p = g.programs();
            // All three forms now exist for one id: the script writes 3 to channel 0, the class
            // writes 2 to channel 1, and the source writes 1 to channel 2, so the outputs show
            // which one ran.
            Files.writeString(p.resolve("CB_" + id + ".codescript"), "cout(0, 3);");
            compileProgram(p, id, "ctx.writeOutput(1, 2);");
            Thread.sleep(50); // 修改时间相同则看不出文件换了
            Files.writeString(p.resolve("CB_" + id + ".java"), javaProgram(id, "ctx.writeOutput(2, 1);"));
            // out=[0,0,1,...] with an empty status means the .java source won over both others.
            g.await("id=" + id + " active=true out=\\[0,0,1,0,0,0\\] status=$");
            Files.delete(p.resolve("CB_" + id + ".java"));
            // Without the source the .class runs (2 on channel 1); with the class also gone, the
            // script runs (3 on channel 0).
            g.await("id=" + id + " active=true out=\\[0,2,0,0,0,0\\]");
            Files.delete(p.resolve("CB_" + id + ".class"));
            g.await("id=" + id + " active=true out=\\[3,0,0,0,0,0\\]");
            Files.writeString(p.resolve("CB_" + id + ".java"), "public class Broken { int x = ; }");
            // A broken source is still chosen over the remaining script: the block goes inactive,
            // its outputs reset to 0 and the status reports the compile failure.
            g.await("id=" + id + " active=false out=\\[0,0,0,0,0,0\\] status=编译失败");
        }
    }

    @Test
    void runsEachTickWithNeighbourInputsStateSleepAndErrors() throws Exception {
        try (Game g = new Game(dir)) {
            // b is at x+1 next to a; c is five blocks up, touching neither.
            String a = g.place(0, 0, 0), b = g.place(1, 0, 0), c = g.place(0, 5, 0);
            // a 写一次输出后长睡：睡着的方块被跳过、输出不被清空，b 每次读到的都是它
            compileProgram(g.programs(), a, "ctx.writeOutput(5, 20); ctx.sleepTicks(1_000_000);");
            // b reads a's channel 5 on its own channel 4, keeps a counter n in block state, writes
            // n to channel 0 and then sleeps 40 ticks.
            compileProgram(g.programs(), b, "ctx.writeOutput(1, ctx.readInput(4) + ctx.readInputMax());"
                    + "int n = ctx.getStateInt(\"n\") + 1; ctx.setState(\"n\", n); ctx.writeOutput(0, n); ctx.sleepTicks(40);");
            // Succeeds on tick 0 and throws on every later tick.
            compileProgram(g.programs(), c, "if (tick > 0) throw new IllegalStateException(\"boom\");");
            // a's 20 shows as 15 on channel 5 and stays there while a sleeps.
            g.await("id=" + a + " active=true out=\\[0,0,0,0,0,15\\]");
            g.await("id=" + b + " active=true out=\\[1,");
            long first = System.currentTimeMillis();
            // The exception message becomes the status and the outputs are reset; .* skips the
            // active flag.
            g.await("id=" + c + " .*out=\\[0,0,0,0,0,0\\] status=boom$");
            g.await("id=" + b + " active=true out=\\[2,15,0,0,0,0\\]"); // 20 + 20 钳到 15
            // 40 ticks is 2 s at 20 ticks per second, so b's second run (n = 2) must come more
            // than 1.5 s after its first.
            assertTrue(System.currentTimeMillis() - first > 1500, "sleepTicks(40) 期间不应再运行");
        }
    }

    @Test
    void watchdogStopsRunsLongerThanTenSeconds() throws Exception {
        try (Game g = new Game(dir)) {
            String id = g.place(0, 0, 0);
            compileProgram(g.programs(), id, "ctx.writeOutput(0, 5); while (true) ctx.getStateInt(\"x\");");
            // The 5 is visible while the endless run is still going.
            g.await("id=" + id + " active=true out=\\[5,0,0,0,0,0\\]");
            // This must appear within await's 20 s limit: the block is inactive, its outputs are
            // cleared and the status reports the timeout.
            g.await("id=" + id + " active=false out=\\[0,0,0,0,0,0\\] status=程序执行超时");
        }
    }

    @Test
    void programMessagesTitlesAndSoundsReachThePlayer() throws Exception {
        try (Game g = new Game(dir)) {
            String a = g.place(0, 0, 0), b = g.place(2, 0, 0), c = g.place(4, 0, 0);
            // a uses every message kind. The unknown sound name and the missing audio file are
            // expected to fall back to the harp note, the audio at its given volume of 0.5.
            compileProgram(g.programs(), a, "ctx.sendMessage(\"hello\"); ctx.sendActionBar(\"bar\"); ctx.sendTitle(\"title\");"
                    + "ctx.playSound(\"block.note_block.bell\"); ctx.playSound(\"nope\"); ctx.playAudio(\"../../missing.wav\", 0.5f);");
            compileProgram(g.programs(), b, "ctx.sendClickable(\"site\", \"https://example.com\");");
            compileProgram(g.programs(), c, "ctx.sendClickable(\"run\", \"say hi\");");
            g.await("^\\[actionbar\\] bar$");
            g.await("^\\[title\\] title$");
            g.await("^\\[sound\\] minecraft:block.note_block.bell 1.0$");
            g.await("^\\[sound\\] minecraft:block.note_block.harp 1.0$");
            g.await("^\\[sound\\] minecraft:block.note_block.harp 0.5$");
            // Only lines printed during the next 2.5 s are counted.
            int from = g.lines.size();
            Thread.sleep(2500);
            var all = java.util.List.copyOf(g.lines);
            var after = all.subList(from, all.size());
            long hello = after.stream().filter(l -> l.equals("[chat] hello")).count();
            // a keeps resending hello, but the same chat line goes out at most once per second, so
            // 2.5 s yields 2 or 3.
            assertTrue(hello >= 2 && hello <= 3, "同一消息 1 秒内只发一次：" + hello);
            // More than 40 other lines show the game kept running, so a low hello count is not
            // caused by a stall.
            assertTrue(after.size() > 40);
            // Counted over the whole log: an https target becomes an OpenUrl click and plain text
            // becomes a RunCommand with / prepended, each sent exactly once.
            assertEquals(1, g.lines.stream().filter(l -> l.startsWith("[chat] site OpenUrl[uri=https://example.com]")).count());
            assertEquals(1, g.lines.stream().filter(l -> l.startsWith("[chat] run RunCommand[command=/say hi]")).count());
        }
    }

    @Test
    void rightClickReloadsAndReportsStatus() throws Exception {
        try (Game g = new Game(dir)) {
            String id = g.place(0, 0, 0);
            // An invalid script; use, the right click, reloads it and reports the parse error with
            // its line.
            Files.writeString(g.programs().resolve("CB_" + id + ".codescript"), "int x = ;");
            g.send("use 0 0 0");
            g.await("^\\[chat\\] \\[代码方块\\] id=" + id + " \\| 状态=错误: 表达式语法错误: ';' \\(行 1\\)$");
            g.await("按 B 打开图形化编辑器；按 O 手动运行一次");
        }
    }

    @Test
    void neighbourOutputChangesReachTheNextBlock() throws Exception {
        try (Game g = new Game(dir)) {
            String a = g.place(0, 0, 0), b = g.place(1, 0, 0);
            // b copies input channel 4 to output channel 1; a, at x-1, drives that input through
            // its channel 5.
            Files.writeString(g.programs().resolve("CB_" + b + ".codescript"), "cout(1, cin(4));");
            Files.writeString(g.programs().resolve("CB_" + a + ".codescript"), "cout(5, 7);");
            g.await("id=" + b + " active=true out=\\[0,7,0,0,0,0\\]");
            // Rewriting a's file must reach b, whose output goes from 7 to 4.
            Files.writeString(g.programs().resolve("CB_" + a + ".codescript"), "cout(5, 4);");
            g.await("id=" + b + " active=true out=\\[0,4,0,0,0,0\\]");
        }
    }

    @Test
    void keyBOpensTheEditorWithTheBlocksProgram() throws Exception {
        try (Game g = new Game(dir)) {
            String id = g.place(0, 0, 0), far = g.place(100, 0, 0);
            // 40000 newlines make the program long, and the browser URL must carry it in full.
            Files.writeString(g.programs().resolve("CB_" + id + ".codescript"), "cout(0, 1);" + "\n".repeat(40000));
            // The block at x=100 is out of reach and gets no reply, so the screen and URL that
            // follow belong to the near block.
            g.send("key B 100 0 0").send("key B 0 0 0"); // 够不着的方块不回应
            g.await("^\\[screen\\] 代码方块 · 图形化编辑器$");
            // The program is percent-encoded, with space as %20 and each newline as %0A.
            assertEquals("cout%280%2C%201%29%3B" + "%0A".repeat(40000),
                    g.await("^\\[browser\\] http://127.0.0.1:\\d+/editor.html\\?id=" + id + "&prog=(.*)$").group(1));
            assertTrue(g.lines.stream().noneMatch(l -> l.contains("id=" + far + "&")));
        }
    }

    @Test
    void keyORerunsTheBlockOnTheServer() throws Exception {
        try (Game g = new Game(dir)) {
            String id = g.place(0, 0, 0);
            Files.writeString(g.programs().resolve("CB_" + id + ".codescript"), "cout(0, 6);");
            g.await("id=" + id + " active=true out=\\[6,0,0,0,0,0\\]");
            // O reruns the block, O at 9 9 9 hits no block, and use then prompts a chat reply.
            g.send("key O 0 0 0").send("key O 9 9 9").send("use 0 0 0");
            // Waiting for the reply to the later use command gives both key commands time to be
            // handled.
            g.await("^\\[chat\\] \\[代码方块\\] id=" + id);
            // Apart from [main] INFO lines, stderr must be empty, so neither key command may log
            // an error.
            assertEquals("", Files.readString(dir.resolve("stderr.txt")).replaceAll("(?m)^\\[main\\] INFO.*\\n", ""));
        }
    }

    @Test
    void editorPageIsServedAndSaveWritesTheScriptTheBlockRuns() throws Exception {
        try (Game g = new Game(dir)) {
            String id = g.place(0, 0, 0);
            g.send("key B 0 0 0");
            String url = g.await("^\\[browser\\] (\\S+)$").group(1);
            // The server root is everything in the URL before editor.html.
            String base = url.substring(0, url.indexOf("editor.html"));
            HttpClient http = HttpClient.newHttpClient();
            var page = http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, page.statusCode());
            assertTrue(page.body().contains("blockly/blockly_compressed.js"));
            for (String f : new String[] {"blockly_compressed.js", "blocks_compressed.js", "msg/zh-hans.js"}) {
                assertEquals(200, http.send(HttpRequest.newBuilder(URI.create(base + "blockly/" + f)).build(),
                        HttpResponse.BodyHandlers.discarding()).statusCode(), f);
            }
            // An id containing ../ must be refused with 400.
            var bad = http.send(HttpRequest.newBuilder(URI.create(base + "save?id=../x"))
                    .POST(HttpRequest.BodyPublishers.ofString("cout(0, 1);")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(400, bad.statusCode());
            // The saved script becomes the block's program: v = 12 is written to channel 3.
            var ok = http.send(HttpRequest.newBuilder(URI.create(base + "save?id=" + id))
                    .POST(HttpRequest.BodyPublishers.ofString("int v = 12;\ncout(3, v);")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, ok.statusCode());
            g.await("id=" + id + " active=true out=\\[0,0,0,12,0,0\\]");
        }
    }
}
