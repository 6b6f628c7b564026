/*
 * Bridges a coroutine Deferred to a future's completer. It runs as the deferred's completion
 * handler and receives the cause that ended the deferred.
 */
package effects;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Deferred;

/**
 * Completion handler of CommonUtils.toListenableFuture (kind 1): hands the deferred's outcome to the
 * future's completer — its value, a cancellation, or its failure.
 */
public final class DeferredCompletionHandler implements Function1<Throwable, Unit> {
    public final CallbackToFutureAdapter.Completer completer;
    public final int kind;
    public final Deferred deferred;

    public DeferredCompletionHandler(CallbackToFutureAdapter.Completer completer, int kind, Deferred deferred) {
        this.completer = completer;
        this.kind = kind;
        this.deferred = deferred;
    }

    @Override
    public Unit invoke(Throwable cause) {
        // A null cause means the deferred finished normally, so getCompleted returns its value
        // without blocking.
        if (cause == null) {
            completer.set(deferred.getCompleted());
        } else if (cause instanceof CancellationException) {
            completer.setCancelled();
        } else {
            completer.setException(cause);
        }
        return Unit.INSTANCE;
    }
}
