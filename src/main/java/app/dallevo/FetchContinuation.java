package app.dallevo;

public final class FetchContinuation extends f6.c_2 {
    public int state;
    public Object result;
    public final FetchOperation owner;

    public FetchContinuation(FetchOperation owner, d6.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object n(Object result) {
        this.result = result;
        // Sets the sign bit while keeping the other state bits, then re-enters fetch with this
        // continuation.
        this.state |= Integer.MIN_VALUE;
        return this.owner.fetch(null, this);
    }
}
