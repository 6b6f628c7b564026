/*
 * Resumes a suspended DalleVoManager.fetch: it saves the resumed result, sets the sign bit of
 * state, and calls fetch again with a null first argument and itself.
 */
package app.dallevo;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public int state;
    public Object result;
    public final DalleVoManager owner;

    public FetchContinuation(DalleVoManager owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.fetch(null, this);
    }
}
