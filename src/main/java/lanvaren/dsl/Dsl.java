/*
 * Compiles a small C-like source text once into a list of statement nodes and returns a program
 * that runs that list from the top on every tick against the supplied CodeContext. The Lexer hands
 * out tokens on demand. The Parser keeps one lookahead token and builds Expr and Stmt nodes by
 * recursive descent, with one method per precedence level. The Interpreter walks the statements
 * with a fresh Ctx, so variables do not carry over from one tick to the next. Syntax errors are
 * thrown as DslError from compile, and runtime errors such as undefined variables or interruption
 * are thrown from onTick.
 */
package lanvaren.dsl;

import lanvaren.api.CodeBlockProgram;
import lanvaren.api.CodeContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类 C 的小语言编译器，编译成 {@link CodeBlockProgram}。
 * 支持：if/else、int 循环(for)、变量、输出/输入、运算与关系表达式。
 * 词法分析、语法分析、AST 解释执行。
 */
public final class Dsl {

    private Dsl() {}

    /** 编译 DSL 源码为程序。 */
    public static CodeBlockProgram compile(String src) {
        // The Parser constructor reads the first token at once, so a bad character at the very
        // start already throws here.
        Parser p = new Parser(new Lexer(src));
        List<Stmt> stmts = p.parseProgram();
        // The tree is built once here and the same statement list is reused by every later tick.
        return new DslProgram(stmts);
    }

    /**
     * Keywords are not a separate kind; they arrive as ID and are recognised by their text in the
     * Parser. EOF is returned again on every call past the end.
     */
    enum Tk { NUM, ID, OP, EOF }

    static final class Token {
        /**
         * value is filled only for NUM. line is the line on which the token starts and appears in
         * error messages.
         */
        Tk type; String text; int value; int line;
        Token(Tk t, String s, int v, int l) { type = t; text = s; value = v; line = l; }
    }

    static final class DslError extends RuntimeException {
        DslError(String m) { super(m); }
    }

    static final class Lexer {
        private final String s;
        private int i = 0;
        private int line = 1;

        Lexer(String s) { this.s = s; }

        /**
         * Skips whitespace, counting newlines into line, then returns exactly one token. Digits
         * accumulate with plain int arithmetic, so a literal beyond int range wraps as Java int
         * multiplication and addition do.
         */
        Token next() {
            while (i < s.length()) {
                char c = s.charAt(i);
                if (c == '\n') { line++; i++; continue; }
                if (Character.isWhitespace(c)) { i++; continue; }
                if (Character.isDigit(c)) {
                    int start = i, v = 0;
                    while (i < s.length() && Character.isDigit(s.charAt(i))) {
                        v = v * 10 + (s.charAt(i) - '0'); i++;
                    }
                    return new Token(Tk.NUM, s.substring(start, i), v, line);
                }
                if (Character.isLetter(c) || c == '_') {
                    int start = i;
                    while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
                    return new Token(Tk.ID, s.substring(start, i), 0, line);
                }
                // Two-character operators are tried first so that "<=" is not split into "<" and
                // "=". On the last character of the input two is empty, and the single-character
                // check below handles it.
                String two = (i + 1 < s.length()) ? "" + c + s.charAt(i + 1) : "";
                switch (two) {
                    case "==": case "!=": case "<=": case ">=": case "&&": case "||":
                        i += 2; return new Token(Tk.OP, two, 0, line);
                }
                // Any other character, including a lone '&' or '|', raises DslError with the
                // current line.
                if ("+-*/%<>=!(){};,.".indexOf(c) >= 0) {
                    i++; return new Token(Tk.OP, "" + c, 0, line);
                }
                throw new DslError("无法识别的字符: '" + c + "' (行 " + line + ")");
            }
            return new Token(Tk.EOF, "", 0, line);
        }
    }

    /**
     * Every expression yields an int. Truth means nonzero, and comparisons and logical operators
     * produce exactly 1 or 0.
     */
    interface Expr { int eval(Ctx c); }

    interface Stmt { void exec(Ctx c); }

    /**
     * There is one flat variable map and no block scoping, so a name declared inside an if or for
     * body stays visible after it for the rest of the run.
     */
    static final class Ctx {
        final CodeContext io;
        final Map<String, Integer> vars = new HashMap<>();
        Ctx(CodeContext io) { this.io = io; }
    }

    // ---------------- AST ----------------

    static final class Num implements Expr { final int v; Num(int v) { this.v = v; } public int eval(Ctx c) { return v; } }

    static final class Var implements Expr {
        final String n;
        Var(String n) { this.n = n; }
        public int eval(Ctx c) {
            Integer x = c.vars.get(n);
            // Use before any declaration is caught only when the expression is evaluated, not
            // while parsing.
            if (x == null) throw new DslError("未定义变量: " + n);
            return x;
        }
    }

    static final class Neg implements Expr { final Expr e; Neg(Expr e) { this.e = e; } public int eval(Ctx c) { return -e.eval(c); } }

    /**
     * Maps 0 to 1 and any nonzero value to 0, e.g. !5 gives 0.
     */
    static final class Not implements Expr { final Expr e; Not(Expr e) { this.e = e; } public int eval(Ctx c) { return e.eval(c) != 0 ? 0 : 1; } }

    static final class Cin implements Expr { // cin(通道)
        final Expr ch;
        Cin(Expr ch) { this.ch = ch; }
        /**
         * The channel expression is evaluated first, and the resulting number is passed unchanged
         * to readInput.
         */
        public int eval(Ctx c) { return c.io.readInput(ch.eval(c)); }
    }

    static final class Bin implements Expr {
        final Expr a; final String op; final Expr b;
        Bin(Expr a, String op, Expr b) { this.a = a; this.op = op; this.b = b; }
        public int eval(Ctx c) {
            // Both operands are evaluated before the switch, so && and || do not short-circuit: in
            // "0 && cin(1)" the input is still read.
            int x = a.eval(c), y = b.eval(c);
            switch (op) {
                case "+": return x + y;
                case "-": return x - y;
                case "*": return x * y;
                // Division or modulo by zero yields 0 instead of throwing. Otherwise Java
                // truncates toward zero, e.g. -7 / 2 is -3 and -7 % 2 is -1.
                case "/": return y == 0 ? 0 : x / y;
                case "%": return y == 0 ? 0 : x % y;
                case "==": return (x == y) ? 1 : 0;
                case "!=": return (x != y) ? 1 : 0;
                case "<":  return (x < y) ? 1 : 0;
                case ">":  return (x > y) ? 1 : 0;
                case "<=": return (x <= y) ? 1 : 0;
                case ">=": return (x >= y) ? 1 : 0;
                case "&&": return (x != 0 && y != 0) ? 1 : 0;
                case "||": return (x != 0 || y != 0) ? 1 : 0;
            }
            throw new DslError("未知运算符: " + op);
        }
    }

    static final class Decl implements Stmt {
        final String n; final Expr e;
        Decl(String n, Expr e) { this.n = n; this.e = e; }
        /**
         * Declaring a name that already exists simply overwrites its value.
         */
        public void exec(Ctx c) { c.vars.put(n, e.eval(c)); }
    }

    static final class Assign implements Stmt {
        final String n; final Expr e;
        Assign(String n, Expr e) { this.n = n; this.e = e; }
        public void exec(Ctx c) {
            // A name becomes assignable only after a Decl for it has run earlier in the same run.
            if (!c.vars.containsKey(n)) throw new DslError("未声明变量(先 int): " + n);
            c.vars.put(n, e.eval(c));
        }
    }

    static final class Output implements Stmt { // cout(通道, 值)
        final Expr ch, v;
        Output(Expr ch, Expr v) { this.ch = ch; this.v = v; }
        /**
         * The channel is evaluated before the value, so side effects such as input reads happen in
         * that order.
         */
        public void exec(Ctx c) { c.io.writeOutput(ch.eval(c), v.eval(c)); }
    }

    static final class If implements Stmt {
        final Expr cond; final List<Stmt> thenB; final List<Stmt> elseB;
        If(Expr cond, List<Stmt> t, List<Stmt> e) { this.cond = cond; this.thenB = t; this.elseB = e; }
        public void exec(Ctx c) {
            // When no else was written, elseB is an empty list and nothing runs.
            if (cond.eval(c) != 0) for (Stmt s : thenB) s.exec(c);
            else for (Stmt s : elseB) s.exec(c);
        }
    }

    static final class For implements Stmt {
        final Stmt init; final Expr cond; final Stmt upd; final List<Stmt> body;
        For(Stmt init, Expr cond, Stmt upd, List<Stmt> body) { this.init = init; this.cond = cond; this.upd = upd; this.body = body; }
        public void exec(Ctx c) {
            if (init != null) init.exec(c);
            // An omitted condition was parsed as Num(1), so such a loop ends only by interruption.
            // isInterrupted reads the flag without clearing it.
            while (cond.eval(c) != 0) {
                // 看门狗中断了本线程（超时/死循环）就停下，否则空循环体永远转下去
                if (Thread.currentThread().isInterrupted()) throw new DslError("代码方块执行被中断（超时/包含死循环）");
                for (Stmt s : body) s.exec(c);
                if (upd != null) upd.exec(c);
            }
        }
    }

    static final class ExprStmt implements Stmt { // 单独的表达式语句, 只求值
        final Expr e; ExprStmt(Expr e) { this.e = e; }
        public void exec(Ctx c) { e.eval(c); }
    }

    // ---------------- 语法分析 ----------------

    static final class Parser {
        private final Lexer lex;
        /**
         * This is the single lookahead token. Parse methods inspect it and consume it through
         * advance.
         */
        private Token cur;

        Parser(Lexer lex) { this.lex = lex; this.cur = lex.next(); }

        private void advance() { cur = lex.next(); }
        private void expect(String t) {
            // Tokens are matched by text only, whatever their type.
            if (!cur.text.equals(t)) throw new DslError("语法错误: 期望 '" + t + "' 但得到 '" + cur.text + "' (行 " + cur.line + ")");
            advance();
        }
        private boolean isKw(String k) { return cur.type == Tk.ID && cur.text.equals(k); }

        List<Stmt> parseProgram() {
            List<Stmt> stmts = new ArrayList<>();
            while (cur.type != Tk.EOF) stmts.add(parseStmt());
            return stmts;
        }

        private Stmt parseStmt() {
            // Keywords are checked before falling back to an expression, so these four words
            // always start their own statement forms.
            if (isKw("int")) { advance(); return parseDecl(); }
            if (isKw("if")) { advance(); return parseIf(); }
            if (isKw("for")) { advance(); return parseFor(); }
            if (isKw("cout")) { advance(); return parseOutput(); }
            // 普通语句: 可能是 变量 = 表达式; 或 单独表达式;
            Expr lhs = parseExpr();
            // '=' is not an expression operator, so parseExpr stops in front of it. The left side
            // only has to evaluate to a Var node, which means "(x) = 1" is accepted because
            // parentheses return the inner Var.
            if (cur.text.equals("=")) {
                if (!(lhs instanceof Var)) throw new DslError("赋值左侧必须是变量 (行 " + cur.line + ")");
                advance();
                Expr rhs = parseExpr();
                expect(";");
                return new Assign(((Var) lhs).n, rhs);
            }
            expect(";");
            return new ExprStmt(lhs);
        }

        private Stmt parseDecl() { // int name = expr ;
            if (cur.type != Tk.ID) throw new DslError("变量名错误 (行 " + cur.line + ")");
            String n = cur.text; advance();
            Expr e = null;
            if (cur.text.equals("=")) { advance(); e = parseExpr(); }
            expect(";");
            // "int x;" stores Num(0), so variables declared without a value start at zero.
            return new Decl(n, e == null ? new Num(0) : e);
        }

        private Stmt parseOutput() { // ( ch , val )  ;
            expect("(");
            Expr ch = parseExpr();
            expect(",");
            Expr v = parseExpr();
            expect(")");
            expect(";");
            return new Output(ch, v);
        }

        private Stmt parseIf() { // ( cond ) { ... } [else { ... }]
            expect("(");
            Expr cond = parseExpr();
            expect(")");
            List<Stmt> thenB = parseBlock();
            List<Stmt> elseB = new ArrayList<>();
            // else must be followed directly by a block, so "else if" fails with an expected '{'
            // error.
            if (isKw("else")) { advance(); elseB = parseBlock(); }
            return new If(cond, thenB, elseB);
        }

        private Stmt parseFor() { // ( init? ; cond? ; upd? ) { ... }
            expect("(");
            Stmt init = null;
            // The init part may be empty, an int declaration (which consumes its own ';'), an
            // assignment, or a bare expression that is parsed and then dropped.
            if (!cur.text.equals(";")) {
                if (isKw("int")) { advance(); init = parseDecl(); }
                else {
                    Expr l = parseExpr();
                    if (cur.text.equals("=")) {
                        if (!(l instanceof Var)) throw new DslError("for 初始必须是声明/赋值 (行 " + cur.line + ")");
                        advance();
                        Expr r = parseExpr();
                        expect(";");
                        init = new Assign(((Var) l).n, r);
                    } else { expect(";"); }
                }
            } else { advance(); }
            Expr cond = cur.text.equals(";") ? new Num(1) : parseExpr();
            expect(";");
            Stmt upd = null;
            // The update ends at ')' without a ';'. A bare expression here, such as "i", is parsed
            // but produces no statement.
            if (!cur.text.equals(")")) {
                Expr l = parseExpr();
                if (cur.text.equals("=")) {
                    if (!(l instanceof Var)) throw new DslError("for 更新必须是赋值 (行 " + cur.line + ")");
                    advance();
                    Expr r = parseExpr();
                    upd = new Assign(((Var) l).n, r);
                }
            }
            expect(")");
            List<Stmt> body = parseBlock();
            return new For(init, cond, upd, body);
        }

        private List<Stmt> parseBlock() {
            expect("{");
            List<Stmt> stmts = new ArrayList<>();
            while (!cur.text.equals("}")) {
                // Without this check the loop would spin forever at end of input, because EOF text
                // never equals "}".
                if (cur.type == Tk.EOF) throw new DslError("缺少 }");
                stmts.add(parseStmt());
            }
            advance(); // }
            return stmts;
        }

        // ---- 表达式 ----
        private Expr parseExpr() { return parseOr(); }
        private Expr parseOr() {
            Expr a = parseAnd();
            while (cur.text.equals("||")) { advance(); a = new Bin(a, "||", parseAnd()); }
            return a;
        }
        private Expr parseAnd() {
            Expr a = parseEq();
            while (cur.text.equals("&&")) { advance(); a = new Bin(a, "&&", parseEq()); }
            return a;
        }
        private Expr parseEq() {
            Expr a = parseCmp();
            while (cur.text.equals("==") || cur.text.equals("!=")) {
                String op = cur.text; advance();
                a = new Bin(a, op, parseCmp());
            }
            return a;
        }
        private Expr parseCmp() {
            Expr a = parseAdd();
            while (cur.text.equals("<") || cur.text.equals(">") || cur.text.equals("<=") || cur.text.equals(">=")) {
                String op = cur.text; advance();
                a = new Bin(a, op, parseAdd());
            }
            return a;
        }
        private Expr parseAdd() {
            Expr a = parseMul();
            while (cur.text.equals("+") || cur.text.equals("-")) {
                String op = cur.text; advance();
                a = new Bin(a, op, parseMul());
            }
            return a;
        }
        private Expr parseMul() {
            Expr a = parseUnary();
            while (cur.text.equals("*") || cur.text.equals("/") || cur.text.equals("%")) {
                String op = cur.text; advance();
                a = new Bin(a, op, parseUnary());
            }
            return a;
        }
        private Expr parseUnary() {
            // Recursion lets unary operators stack. The lexer has no "--" token, so "--x" is
            // -(-x).
            if (cur.text.equals("-")) { advance(); return new Neg(parseUnary()); }
            if (cur.text.equals("!")) { advance(); return new Not(parseUnary()); }
            return parsePrimary();
        }
        private Expr parsePrimary() {
            if (cur.type == Tk.NUM) {
                int v = cur.value; advance(); return new Num(v);
            }
            if (cur.type == Tk.ID) {
                String name = cur.text; advance();
                // The name cin is always read as an input call that requires parentheses, so it
                // cannot serve as a variable.
                if (name.equals("cin")) {
                    expect("(");
                    Expr ch = parseExpr();
                    expect(")");
                    return new Cin(ch);
                }
                return new Var(name);
            }
            if (cur.text.equals("(")) {
                advance();
                Expr e = parseExpr();
                expect(")");
                return e;
            }
            throw new DslError("表达式语法错误: '" + cur.text + "' (行 " + cur.line + ")");
        }
    }

    // ---------------- 解释执行 ----------------

    static final class Interpreter {
        static void run(List<Stmt> stmts, CodeContext io) {
            // A new Ctx per call means every run starts with no variables.
            Ctx c = new Ctx(io);
            for (Stmt s : stmts) s.exec(c);
        }
    }

    // ---------------- 程序包装 ----------------

    static final class DslProgram implements CodeBlockProgram {
        private final List<Stmt> stmts;
        DslProgram(List<Stmt> stmts) { this.stmts = stmts; }

        @Override
        public void onTick(CodeContext ctx, long tick) {
            // Each tick runs the whole program from the start. A DslError propagates out of
            // onTick, after the statements before the failure have already executed.
            Interpreter.run(stmts, ctx);
        }
    }
}
