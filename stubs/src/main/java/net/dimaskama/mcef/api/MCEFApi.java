// 替身：代替 MCEF Modern 的 MCEFApi：initialize() 立即完成；创建浏览器时打印它打开的地址。
package net.dimaskama.mcef.api;

import java.util.concurrent.CompletableFuture;

public final class MCEFApi {
    private static volatile MCEFApi instance;
    private static Initialization initialization;

    private MCEFApi() {}

    public static synchronized Initialization initialize() {
        if (initialization == null) {
            instance = new MCEFApi();
            initialization = new Initialization(Initialization.Stage.DONE, 1f, CompletableFuture.completedFuture(instance));
        }
        return initialization;
    }

    public static MCEFApi getInstance() {
        if (instance == null) throw new IllegalStateException("MCEF 尚未初始化");
        return instance;
    }

    /**
     * The transparent flag is ignored and no Chromium browser starts, whereas MCEF creates a real
     * browser page with a transparent or opaque background.
     */
    public MCEFBrowser createBrowser(String url, boolean transparent) {
        System.out.println("[browser] " + url);
        return new MCEFBrowser(url);
    }

    /** 内核的初始化进度。 */
    public static final class Initialization {
        public enum Stage { NOT_STARTED, DOWNLOADING, EXTRACTING, INSTALL, INITIALIZING, DONE }

        private final Stage stage;
        private final float percentage;
        private final CompletableFuture<MCEFApi> future;

        public Initialization(Stage stage, float percentage, CompletableFuture<MCEFApi> future) {
            this.stage = stage;
            this.percentage = percentage;
            this.future = future;
        }

        public Stage getStage() { return stage; }
        public float getPercentage() { return percentage; }
        public CompletableFuture<MCEFApi> getFuture() { return future; }
        public boolean isDone() { return future.isDone(); }
    }
}
