/*
 * Shadow operations on views: creating a shadow object, setting its focus level, and setting Z.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface ShadowHelper {
    Object addShadow(ViewGroup pageView, float elevation, float maxShadowSize, boolean addShadow);
    void setShadowFocusLevel(Object shadow, float level);
    void setZ(View view, float z);
}
