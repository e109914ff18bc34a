// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.text;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer.util.Util;

/**
 * The colours, edge and typeface of captions, as the user's CaptioningManager style or a default.
 */
public final class CaptionStyleCompat {

    public static final int EDGE_TYPE_NONE = 0;
    public static final int EDGE_TYPE_OUTLINE = 1;
    public static final int EDGE_TYPE_DROP_SHADOW = 2;
    public static final int EDGE_TYPE_RAISED = 3;
    public static final int EDGE_TYPE_DEPRESSED = 4;

    /**
     * White text on black, with no window and no edge.
     */
    public static final CaptionStyleCompat defaultStyle = new CaptionStyleCompat(Color.WHITE,
            Color.BLACK, Color.TRANSPARENT, EDGE_TYPE_NONE, Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    /**
     * Null for the default typeface.
     */
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor,
                              int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }

    /**
     * From API 21 the values the user left unset come from defaultStyle; API 19 and 20 have no
     * window colour.
     */
    @TargetApi(21)
    public static CaptionStyleCompat createFromCaptionStyle(
            CaptioningManager.CaptionStyle captionStyle) {
        if (Util.sdkInt < 21) {
            return new CaptionStyleCompat(captionStyle.foregroundColor,
                    captionStyle.backgroundColor, Color.TRANSPARENT, captionStyle.edgeType,
                    captionStyle.edgeColor, captionStyle.getTypeface());
        }
        return new CaptionStyleCompat(
                captionStyle.hasForegroundColor()
                        ? captionStyle.foregroundColor : defaultStyle.foregroundColor,
                captionStyle.hasBackgroundColor()
                        ? captionStyle.backgroundColor : defaultStyle.backgroundColor,
                captionStyle.hasWindowColor() ? captionStyle.windowColor : defaultStyle.windowColor,
                captionStyle.hasEdgeType() ? captionStyle.edgeType : defaultStyle.edgeType,
                captionStyle.hasEdgeColor() ? captionStyle.edgeColor : defaultStyle.edgeColor,
                captionStyle.getTypeface());
    }
}
