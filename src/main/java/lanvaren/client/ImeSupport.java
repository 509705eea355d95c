/*
 * Gives the game window an input method while the code block editor is open and detaches it on
 * close, by calling four imm32 functions through LWJGL's JNI helpers. ensureLoaded resolves those
 * function addresses once and caches them in static fields. enable and disable each check it, then
 * fetch the native window handle through GLFW before making any call. Every failure returns
 * quietly, so callers of enable and disable never see an exception.
 */
package lanvaren.client;

/**
 * 代码方块编辑器打开期间为游戏窗口启用输入法，关闭编辑器时再解除关联。
 *
 * <p>通过 JNI 调用 imm32 中的输入法函数，作用于当前游戏窗口。</p>
 *
 * <p>仅 Windows 生效；加载失败或解析不到 imm32 函数时，所有调用都无副作用。</p>
 */
public final class ImeSupport {
    private ImeSupport() {}

    private static boolean loaded;
    /**
     * Set on the first attempt whether loading succeeds or not, so a failed load is never retried
     * and later calls just return the cached result.
     */
    private static boolean loadTried;
    // 解析到 imm32 的函数地址后，缓存复用（避免反复加载库）
    private static org.lwjgl.system.SharedLibrary imm32;
    private static long fnGetContext;     // ImmGetContext(HWND)->HIMC
    private static long fnAssociate;      // ImmAssociateContext(HWND,HIMC)->HIMC
    private static long fnSetOpen;        // ImmSetOpenStatus(HIMC,BOOL)->BOOL
    private static long fnRelease;        // ImmReleaseContext(HWND,HIMC)->BOOL

    /**
     * Synchronized so that two threads cannot both run the load and overwrite the cached addresses
     * partway through.
     */
    private static synchronized boolean ensureLoaded() {
        if (loadTried) return loaded;
        loadTried = true;
        try {
            if (org.lwjgl.system.Platform.get() != org.lwjgl.system.Platform.WINDOWS) return false;
            imm32 = org.lwjgl.system.Library.loadNative("org.lwjgl", "imm32");
            fnGetContext = imm32.getFunctionAddress("ImmGetContext");
            fnAssociate = imm32.getFunctionAddress("ImmAssociateContext");
            fnSetOpen = imm32.getFunctionAddress("ImmSetOpenStatus");
            fnRelease = imm32.getFunctionAddress("ImmReleaseContext");
            // All four addresses must resolve; if any one is 0, the feature stays off instead of
            // calling through a null address.
            loaded = fnGetContext != 0 && fnAssociate != 0 && fnSetOpen != 0 && fnRelease != 0;
        } catch (Throwable t) {
            loaded = false;
        }
        return loaded;
    }

    /**
     * Returns 0 when the handle cannot be obtained, such as when the GLFW call throws; callers
     * treat 0 as "do nothing".
     */
    private static long gameHwnd() {
        try {
            return org.lwjgl.glfw.GLFWNativeWin32.glfwGetWin32Window(
                    net.minecraft.client.Minecraft.getInstance().getWindow().handle());
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** 启用游戏窗口的输入法（打开编辑器时调用）。 */
    public static void enable() {
        try {
            if (!ensureLoaded()) return;
            long hwnd = gameHwnd();
            if (hwnd == 0) return;
            long himc = org.lwjgl.system.JNI.callP((int) hwnd, fnGetContext); // ImmGetContext(hwnd)
            // A zero context means there is nothing to associate or open, so the method stops
            // here.
            if (himc == 0) return;
            org.lwjgl.system.JNI.callPPP(hwnd, himc, fnAssociate);   // ImmAssociateContext(hwnd, himc)
            org.lwjgl.system.JNI.callPI(himc, 1, fnSetOpen);         // ImmSetOpenStatus(himc, TRUE) = 打开输入法
            // Releases the context fetched by ImmGetContext; it stays associated with the window.
            org.lwjgl.system.JNI.callPPI(hwnd, himc, fnRelease);     // ImmReleaseContext(hwnd, himc)
        } catch (Throwable ignored) {
        }
    }

    /** 解除游戏窗口的输入法上下文关联（关闭编辑器时调用）。 */
    public static void disable() {
        try {
            if (!ensureLoaded()) return;
            long hwnd = gameHwnd();
            // Passing 0 as the context leaves the window with no input method context until enable
            // runs again.
            if (hwnd == 0) return;
            // ImmAssociateContext(hwnd, null) 会把窗口的输入法上下文置空并返回旧的
            org.lwjgl.system.JNI.callPPP(hwnd, 0L, fnAssociate);
        } catch (Throwable ignored) {
        }
    }
}
