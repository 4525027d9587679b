package synorel;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Test helper: starts the JavaFX toolkit once and runs code on the FX thread.
 */
final class FxToolkit {

    private FxToolkit() {
    }

    static synchronized void start() {
        try {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
    }

    static <T> T call(Callable<T> pCallable) throws Exception {
        start();
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(pCallable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future.get(60, TimeUnit.SECONDS);
    }

    /** Waits until every runnable queued on the FX thread so far has run. */
    static void flush() throws Exception {
        call(() -> null);
    }
}
