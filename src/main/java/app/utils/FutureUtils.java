package app.utils;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

public final class FutureUtils {

    private FutureUtils() {
    }

    /** Hands the result to the consumer on the thread that completes the future; a failure is only logged. */
    public static <T> void onSuccess(ListenableFuture<T> future, Consumer<T> consumer) {
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                consumer.accept(result);
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.warn(error, "Background operation failed");
            }
        }, MoreExecutors.directExecutor());
    }
}
