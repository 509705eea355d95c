/*
 * Runs small scripts through Dsl.compile with a proxy CodeContext. It checks the values written
 * with cout, the parse and runtime error messages, and that an interrupted endless loop ends with
 * the timeout message.
 */
package lanvaren.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import lanvaren.api.CodeContext;
import org.junit.jupiter.api.Test;

class DslTest {
    /** 运行脚本一次，返回 cout 写下的 通道 → 值；cin(ch) 读到 ch * 10。 */
    static Map<Integer, Integer> run(String src) {
        Map<Integer, Integer> out = new TreeMap<>();
        // writeOutput records channel → value, readInput returns the channel times 10, and every
        // other call returns null.
        CodeContext ctx = (CodeContext) Proxy.newProxyInstance(CodeContext.class.getClassLoader(),
                new Class<?>[] {CodeContext.class}, (proxy, m, a) -> {
                    if (m.getName().equals("writeOutput")) out.put((Integer) a[0], (Integer) a[1]);
                    return m.getName().equals("readInput") ? (Integer) a[0] * 10 : null;
                });
        Dsl.compile(src).onTick(ctx, 0);
        return out;
    }

    @Test
    void runsDeclarationsLoopsBranchesAndOperators() {
        // a = 1+2*3 = 7 and s = 0+1+2+3 = 6, so the first if writes 7, and the second writes 6-5 =
        // 1. Division and modulo by zero and the unset z all give 0, -(7-4) = -3, and cin(1) = 10.
        // Finally 1+0+1+2+2 = 6, with comparisons counting as 1 or 0.
        assertEquals(Map.of(0, 7, 1, 1, 2, 0, 3, -3, 4, 10, 5, 6), run("""
                int a = 1 + 2 * 3;
                int s = 0;
                int z;
                for (int i = 0; i < 4; i = i + 1) { s = s + i; }
                if (a == 7 && !(s != 6) || 0) { cout(0, a); } else { cout(0, 99); }
                if (a < 0) { cout(1, 5); } else { cout(1, s - 5); }
                cout(2, 7 / 0 + 7 % 0 + z);
                cout(3, -(a - 4));
                cout(4, cin(1));
                cout(5, (a >= 7) + (a <= 6) + (a > 1) + 17 % 5 + 8 / 3);
                """));
    }

    @Test
    void errorMessages() {
        // Line numbers count from 1 and include blank lines; the undefined and undeclared variable
        // messages carry no line.
        String[][] cases = {
                {"int a = 1;\nint b = a # 2;", "无法识别的字符: '#' (行 2)"},
                {"int a = 1;\n\nif (a { }", "语法错误: 期望 ')' 但得到 '{' (行 3)"},
                {"int a = 1;\ncout(0, b);", "未定义变量: b"},
                {"\nx = 1;", "未声明变量(先 int): x"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], assertThrows(RuntimeException.class, () -> run(c[0])).getMessage());
        }
    }

    @Test
    void endlessForLoopEndsWhenTheWatchdogInterruptsIt() throws Exception {
        CompletableFuture<Throwable> end = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            try { run("for (;;) { }"); end.complete(null); } catch (Throwable e) { end.complete(e); }
        });
        t.setDaemon(true);
        t.start();
        // Gives the loop time to start before the interrupt.
        Thread.sleep(100);
        t.interrupt(); // 看门狗超时即如此中断
        assertEquals("代码方块执行被中断（超时/包含死循环）", end.get(5, TimeUnit.SECONDS).getMessage());
    }
}
