/*
 * Transition callbacks with empty bodies, so a subclass overrides only the events it needs.
 */
package unnamed;

public class TransitionListener {
    public void onTransitionStart(Object transition) { }
    public void onTransitionEnd(Object transition) { }
}
