// Stand-in for the AppBrain SDK's internal background runner: one background thread.
package com.appbrain.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class l {
    private static final l INSTANCE = new l();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "appbrain");
        t.setDaemon(true);
        return t;
    });

    public static l a() {
        return INSTANCE;
    }

    public void a(Runnable runnable) {
        executor.execute(runnable);
    }
}
