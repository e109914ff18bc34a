package com.dorlavia.views.tv;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ShadowTarget;

/**
 * Elevation helpers for Lollipop and later: a shadow whose Z moves between an unfocused and a
 * focused value with the focus level, and plain Z changes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ShadowHelperApi21 {

    /**
     * Returns the handle to pass to {@link #setShadowFocusLevel(Object, float)}.
     */
    public static Object addDynamicShadow(ViewGroup shadowContainer, float unfocusedZ, float focusedZ,
            boolean roundedCorners) {
        if (roundedCorners) {
            RoundedRectHelperApi21.setClipToRoundedOutline(shadowContainer);
        }
        ShadowTarget target = new ShadowTarget();
        target.group = shadowContainer;
        target.fromZ = unfocusedZ;
        target.toZ = focusedZ;
        shadowContainer.setZ(unfocusedZ);
        return target;
    }

    /**
     * Level 0 gives the unfocused Z and level 1 the focused Z.
     */
    public static void setShadowFocusLevel(Object impl, float level) {
        ShadowTarget target = (ShadowTarget) impl;
        target.group.setZ(target.fromZ + level * (target.toZ - target.fromZ));
    }

    public static void setZ(View view, float z) {
        view.setZ(z);
    }
}
