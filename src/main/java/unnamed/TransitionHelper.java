package unnamed;

import android.content.Context;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.ViewGroup;

/**
 * Wrappers around the android.transition classes, taking and returning
 * scenes and transitions as plain objects.
 */
final class TransitionHelper {
	
	/**
	 * Wrapper method for {@link android.transition.Scene}
	 * @param parent the Viewgroup the {@link android.transition.Scene} is bound to.
	 * @param action to be run when entering the scene.
	 */
	static Object createScene(ViewGroup parent, Runnable action){
		Scene scene = new Scene(parent);
		scene.setEnterAction(action);
		return scene;
	}
	
	/**
	 * Wrapper method for {@link android.transition.Fade}
	 * @param fadingMode the fading mode of the transition
	 */
	static Object createFadeTransition(int fadingMode){
		Fade fade = new Fade(fadingMode);
		return fade;
	}
	
	/**
	 * transition must be a Transition, e.g. from createFadeTransition or inflateTransition, or a
	 * ClassCastException is thrown. exclude true skips views with that id; false undoes it.
	 */
	static void excludeTarget(Object transition, int resourceId, boolean exclude){
		Transition transitionReal = (Transition) transition;
		transitionReal.excludeTarget(resourceId, exclude);
	}

	/**
	 * Once any target is added, the transition animates only its targets.
	 */
	static void addTarget(Object transition, int resourceId){
		Transition transitionReal = (Transition) transition;
		transitionReal.addTarget(resourceId);
	}

	/**
	 * The listener is wrapped in a TransitionListenerAdapter before being added.
	 */
	static void addTransitionListener(Object transition, TransitionListener listener){
		Transition transitionReal = (Transition) transition;
		transitionReal.addListener(new TransitionListenerAdapter(listener));
	}
	
	/**
	 * Switches to scene, running its enter action, and animates the change with transition. Both
	 * arguments must be of the real types or a ClassCastException is thrown.
	 */
	static void goTransition(Object scene, Object transition){
		Transition transReal = (Transition) transition;
		Scene sceneReal = (Scene) scene;
		TransitionManager.go(sceneReal, transReal);
	}

	/**
	 * id must name a transition XML resource.
	 */
	static Object inflateTransition(Context context, int id) {
		TransitionInflater inflater = TransitionInflater.from(context);
		Object transition = inflater.inflateTransition(id);
		return transition;
	}

}
