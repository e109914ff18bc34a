// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the current cues, one above the other, centred at the bottom of the layout.
 */
public final class SubtitleLayout extends FrameLayout {

    private static final float DEFAULT_TEXT_SIZE_SP = 20f;

    private final TextView cueView;
    private CaptionStyleCompat style = CaptionStyleCompat.defaultStyle;

    public SubtitleLayout(Context context) {
        this(context, null);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cueView = new TextView(context);
        cueView.setGravity(Gravity.CENTER_HORIZONTAL);
        cueView.setVisibility(View.INVISIBLE);
        cueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        addView(cueView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        applyStyle();
    }

    /**
     * All cues are joined with line breaks into one TextView at the bottom centre. The library's
     * SubtitleLayout draws each cue on its own and can place it at the cue's line and position.
     */
    public void setCues(List<Cue> cues) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (cues != null) {
            for (Cue cue : cues) {
                if (cue.text == null || cue.text.length() == 0) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(cue.text);
            }
        }
        if (text.length() > 0) {
            text.setSpan(new BackgroundColorSpan(style.backgroundColor), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cueView.setText(text);
        cueView.setVisibility(text.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A null style stands for CaptionStyleCompat.defaultStyle. Its background colour reaches the
     * cues set next.
     */
    public void setStyle(CaptionStyleCompat style) {
        this.style = style != null ? style : CaptionStyleCompat.defaultStyle;
        applyStyle();
    }

    /**
     * Scales the default text size; a scale of 0 or less keeps the default.
     */
    public void setFontScale(float fontScale) {
        float scale = fontScale > 0 ? fontScale : 1f;
        cueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP * scale);
    }

    private void applyStyle() {
        cueView.setTextColor(style.foregroundColor);
        cueView.setBackgroundColor(style.windowColor);
        cueView.setTypeface(style.typeface);
        switch (style.edgeType) {
            // An outline is imitated here with an unshifted shadow. The library draws an outline
            // by stroking the text.
            case CaptionStyleCompat.EDGE_TYPE_OUTLINE:
                cueView.setShadowLayer(3f, 0f, 0f, style.edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW:
                cueView.setShadowLayer(2f, 2f, 2f, style.edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_RAISED:
                cueView.setShadowLayer(1f, -1f, -1f, style.edgeColor);
                break;
            case CaptionStyleCompat.EDGE_TYPE_DEPRESSED:
                cueView.setShadowLayer(1f, 1f, 1f, style.edgeColor);
                break;
            default:
                cueView.setShadowLayer(0f, 0f, 0f, 0);
                break;
        }
    }
}
