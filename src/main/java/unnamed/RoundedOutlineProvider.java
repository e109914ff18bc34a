/*
 * Gives a view a rounded-rectangle outline covering its full size. The corner radius is read from
 * resources once and cached in a shared static field.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.dorlavia.views.tv.RoundedRectHelperApi21;
import com.dorlavia.streamnation.R;

public final class RoundedOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        // A radius of zero means it has not been loaded yet; if the dimension itself is zero, it
        // is read again on every call.
        if (RoundedRectHelperApi21.sCornerRadius == 0) {
            RoundedRectHelperApi21.sCornerRadius = view.getResources().getDimensionPixelSize(
                    R.dimen.rounded_rect_radius);
        }
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                RoundedRectHelperApi21.sCornerRadius);
        outline.setAlpha(1.0f);
    }
}
