package synorel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/**
 * Test helper: starts the JavaFX toolkit once, runs code on the FX thread and closes the program's
 * alert dialogs.
 */
final class FxToolkit {

    private FxToolkit() {
    }

    /**
     * synchronized so concurrent first calls cannot race; a second startup throws
     * IllegalStateException, caught below.
     */
    static synchronized void start() {
        try {
            Platform.startup(() -> { });
            // Keeps the toolkit running once the last window closes, e.g. after closeAlerts hides
            // every dialog.
            Platform.setImplicitExit(false);
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
    }

    /**
     * Runs on the FX thread and waits up to 60 s; called from the FX thread itself, it would block
     * until the timeout.
     */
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
        // A failure in the callable comes back wrapped in an ExecutionException, and a stall as a
        // TimeoutException.
        return future.get(60, TimeUnit.SECONDS);
    }

    /** Waits until every runnable queued on the FX thread so far has run. */
    static void flush() throws Exception {
        // runLater runs in order, so this empty call returns only after everything queued before
        // it.
        call(() -> null);
    }

    /** Closes the alert dialogs showing and returns their header texts. */
    static List<String> closeAlerts() throws Exception {
        flush();
        return call(() -> {
            List<String> headers = new ArrayList<>();
            // A copy, since hiding a window changes the live list.
            for (Window window : new ArrayList<>(Window.getWindows())) {
                // Only windows showing a dialog pane are closed; other stages stay open.
                if (window.getScene() != null && window.getScene().lookup(".dialog-pane") instanceof DialogPane pane) {
                    headers.add(pane.getHeaderText());
                    window.hide();
                }
            }
            return headers;
        });
    }
}
