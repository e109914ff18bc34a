// Stands in for the renderscript support library (android.support.v8.renderscript), which is not
// served; the work is done in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * Context of the stand-in; it holds no state.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    // Nothing to free: the stand-in holds no native memory.
    public void destroy() {
    }
}
