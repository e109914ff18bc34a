/*
 * Wraps a TransitionListener so it can be registered on a platform Transition: start and end
 * events are passed on to it, and cancel, pause and resume are dropped.
 */
package unnamed;

import android.transition.Transition;

/**
 * Adapts the project's TransitionListener to the platform Transition.TransitionListener; only start
 * and end are forwarded.
 */
final class TransitionListenerAdapter implements Transition.TransitionListener {

    /**
     * Gets only the start and end calls; it must not be null, because both forwarding methods call
     * it without a check.
     */
    final TransitionListener listener;

    TransitionListenerAdapter(TransitionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        listener.onTransitionStart(transition);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        listener.onTransitionEnd(transition);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
