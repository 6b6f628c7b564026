/*
 * Starts a delayed transition on a FrameLayout scene root. beginDelayedTransition accepts a root
 * only once while it is pending, and only after it has been laid out. It clones the given or
 * default transition, pauses any transitions already running on that root, and captures start
 * values. It then registers a ViewAttachListener for both attach-state and pre-draw events.
 * Running transitions are kept in a per-thread map held through a weak reference, which
 * getRunningTransitions recreates on demand.
 */
package app.transition;

import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class TransitionManager {

    // Used when no transition is passed to beginDelayedTransition.
    public static final TransitionSet defaultTransition;

    // Per thread: scene roots mapped to the transitions running on them.
    public static final ThreadLocal runningTransitions;

    // Scene roots that already have a delayed transition pending.
    public static final ArrayList pendingViews;

    static {
        // The default is a set of three child transitions, added in the order shown.
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.transitions = new ArrayList<>();
        transitionSet.started = false;
        transitionSet.changeFlags = 0;
        transitionSet.playTogether = false;
        transitionSet.addTransition(new Fade(2));
        transitionSet.addTransition(new AudioService());
        transitionSet.addTransition(new Fade(1));
        defaultTransition = transitionSet;
        runningTransitions = new ThreadLocal<>();
        pendingViews = new ArrayList<>();
    }

    public static void beginDelayedTransition(FrameLayout sceneRoot, Transition mTransition) {
        // A root that is already pending, or not yet laid out, is ignored, so repeated calls start
        // only one transition per root.
        if (!pendingViews.contains(sceneRoot) && sceneRoot.isLaidOut()) {
            pendingViews.add(sceneRoot);
            Transition transition = mTransition;
            if (mTransition == null) {
                transition = defaultTransition;
            }
            // Cloning keeps the captured state of each run off the shared defaultTransition or the
            // caller's instance.
            Transition transClone = transition.clone();
            ArrayList runningTransitions = (ArrayList) getRunningTransitions().get(sceneRoot);
            // Any transitions still running on this root are paused before the clone captures its
            // start values.
            if (runningTransitions != null && runningTransitions.size() > 0) {
                Iterator itr = runningTransitions.iterator();
                while (itr.hasNext()) {
                    ((Transition) itr.next()).pause(sceneRoot);
                }
            }
            transClone.captureValues(sceneRoot, true);
            // A scene root is never expected to carry a current scene here.
            if (sceneRoot.getTag(2131297218) != null) {
                throw new ClassCastException();
            }

            // The tag is already known to be null at this point, so this leaves the root with no
            // scene attached.
            sceneRoot.setTag(2131297218, null);
            // One listener object receives both the attach-state and the pre-draw callbacks, and
            // it carries the clone and its root.
            ViewAttachListener ptl = new ViewAttachListener();
            ptl.transition = transClone;
            ptl.view = sceneRoot;
            sceneRoot.addOnAttachStateChangeListener(ptl);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(ptl);
        }
    }

    public static s.e_2 getRunningTransitions() {
        ThreadLocal currentTransitionMap = runningTransitions;
        WeakReference runningTransitions = (WeakReference) currentTransitionMap.get();
        if (runningTransitions != null) {
            // The weak reference may have been cleared by garbage collection; in that case a fresh
            // empty map is created and stored for this thread.
            s.e_2 map = (s.e_2) runningTransitions.get();
            if (map != null) {
                return map;
            }
        }
        s.e_2 transitions = new s.e_2(0);
        currentTransitionMap.set(new WeakReference(transitions));
        return transitions;
    }
}
