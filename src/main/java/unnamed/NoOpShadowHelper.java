/*
 * ShadowHelper that does nothing: addShadow returns null, and the focus-level and Z calls are
 * ignored.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class NoOpShadowHelper implements ShadowHelper {

    private NoOpShadowHelper() {
    }

    /**
     * The marker argument is ignored; it only selects this public constructor.
     */
    public NoOpShadowHelper(ShadowMarker marker) {
        this();
    }

    @Override
    public Object addShadow(ViewGroup pageView, float elevation, float maxShadowSize, boolean addShadow) {
        return null;
    }

    @Override
    public void setShadowFocusLevel(Object shadow, float level) {

    }

    @Override
    public void setZ(View view, float z) {

    }
}
