/*
 * Listener that works in one of two ways, set by its constructor. Built with a transition (mode
 * 0), it resumes that transition when the observed one ends and then detaches itself. Built
 * without one (mode 1), it watches a TransitionSet's children. The first child start starts the
 * set's transitions, and the set ends when its activeCount reaches zero.
 */
package app.transition;

public final class TransitionSetListener extends TransitionListener {
    // 0: resumes the wrapped transition; 1: tracks the children of a TransitionSet
    public final int mode;

    /**
     * In mode 1 this has to be a TransitionSet, assigned after construction, for the casts below
     * to succeed.
     */
    public Transition transition;

    public TransitionSetListener() {
        this.mode = 1;
    }

    public TransitionSetListener(Transition transition) {
        this.mode = 0;
        this.transition = transition;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        switch (this.mode) {
            case 0:
                this.transition.resume();
                transition.removeListener(this);
                return;
            default:
                TransitionSet transitionSet = (TransitionSet) this.transition;
                // For example, activeCount 3 falls to 2, then 1, then 0 on the third child end,
                // which clears started and ends the set once.
                transitionSet.activeCount = transitionSet.activeCount - 1;
                if (transitionSet.activeCount == 0) {
                    transitionSet.started = false;
                    transitionSet.end();
                }
                transition.removeListener(this);
                return;
        }
    }

    @Override
    public void onTransitionStart(Transition transition) {
        switch (this.mode) {
            case 1:
                TransitionSet transitionSet = (TransitionSet) this.transition;
                // The started flag stops later child starts from starting the set's transitions
                // again.
                if (!transitionSet.started) {
                    transitionSet.startTransitions();
                    transitionSet.started = true;
                }
            default:
        }
    }
}
