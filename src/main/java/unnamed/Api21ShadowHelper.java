/*
 * Implements ShadowHelper by passing each call unchanged to the static methods of
 * ShadowHelperApi21 and returning whatever shadow object that class creates.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.views.tv.ShadowHelperApi21;

public final class Api21ShadowHelper implements ShadowHelper {

    private Api21ShadowHelper() {
    }

    /**
     * The marker argument is ignored; it only selects this public constructor.
     */
    public Api21ShadowHelper(ShadowMarker marker) {
        this();
    }

    @Override
    public Object addShadow(ViewGroup cardView, float topElevation, float surfaceZ, boolean addShadow) {
        return ShadowHelperApi21.addDynamicShadow(cardView, topElevation, surfaceZ, addShadow);
    }

    @Override
    public void setShadowFocusLevel(Object rectShadowDrawable, float level) {
        ShadowHelperApi21.setShadowFocusLevel(rectShadowDrawable, level);
    }

    @Override public void setZ(View view, float z) {
        ShadowHelperApi21.setZ(view, z);
    }
}
