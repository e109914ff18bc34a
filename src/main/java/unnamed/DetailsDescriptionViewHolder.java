/*
 * Holds the title, subtitle and body text views of a leanback details description layout, along
 * with spacing, line-limit and font-metric values read once at construction. Dimensions and line
 * counts come from leanback resources, and each font metric comes from a paint matching its view's
 * text size and typeface. The constructor attaches a layout-change listener to the title, while a
 * pre-draw listener is registered only between calls to attachPreDraw and detachPreDraw.
 */
package unnamed;

import androidx.leanback.R;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import androidx.leanback.widget.Presenter;

public class DetailsDescriptionViewHolder extends Presenter.ViewHolder {

  final int titleBaseline;
  final int titleUnderMargin;
  final int subtitleUnderMargin;
  final int titleLineSpacing;
  final int bodyLineSpacing;
  final int bodyMaxLines;
  final int bodyMinLines;
  final int titleMaxLines;
  final Paint.FontMetricsInt titleFontMetrics;
  final Paint.FontMetricsInt subtitleFontMetrics;
  final Paint.FontMetricsInt bodyFontMetrics;
  final TextView bodyView;
  final TextView subtitleView;
  final TextView titleView;
  /**
   * Non-null only while the pre-draw listener is registered with the view's tree observer.
   */
  private ViewTreeObserver.OnPreDrawListener preDrawListener;

  public DetailsDescriptionViewHolder(View view) {
    super(view);

    this.titleView = ((TextView)view.findViewById(R.id.lb_details_description_title));
    this.subtitleView = ((TextView)view.findViewById(R.id.lb_details_description_subtitle));
    this.bodyView = ((TextView)view.findViewById(R.id.lb_details_description_body));
    Paint.FontMetricsInt titleMetrics = measureFontMetrics(titleView);
    int baseline = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_title_baseline);

    // Font ascent is negative, so this is the baseline resource minus the font's height above the
    // baseline; a 50 px baseline with an ascent of -38 gives 12.
    this.titleBaseline = (baseline + titleMetrics.ascent);
    this.titleUnderMargin = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_under_title_baseline_margin);

    this.subtitleUnderMargin = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_under_subtitle_baseline_margin);

    this.titleLineSpacing = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_title_line_spacing);

    this.bodyLineSpacing = view.getResources().getDimensionPixelSize(R.dimen.lb_details_description_body_line_spacing);

    this.bodyMaxLines = view.getResources().getInteger(R.integer.lb_details_description_body_max_lines);

    this.bodyMinLines = view.getResources().getInteger(R.integer.lb_details_description_body_min_lines);

    // Read from the title view when the holder is built, so a later setMaxLines on the view is not
    // reflected here.
    this.titleMaxLines = this.titleView.getMaxLines();
    this.titleFontMetrics = measureFontMetrics(titleView);
    this.subtitleFontMetrics = measureFontMetrics(subtitleView);
    this.bodyFontMetrics = measureFontMetrics(bodyView);

    this.titleView.addOnLayoutChangeListener(new DetailsLayoutChangeListener(this));
  }

  void attachPreDraw() {
    // The guard means repeated calls register one listener rather than stacking several.
    if (this.preDrawListener == null) {
      this.preDrawListener = new DetailsPreDrawListener(this);
      this.view.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }
  }

  void detachPreDraw() {
    if (this.preDrawListener != null) {
      this.view.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
      // Cleared so that a following attachPreDraw registers a fresh listener.
      this.preDrawListener = null;
    }
  }

  public TextView getSubtitleView() {
    return this.subtitleView;
  }

  public TextView getTitleView() {
    return this.titleView;
  }

  private Paint.FontMetricsInt measureFontMetrics(TextView textView) {
    // The metrics reflect only the view's text size and typeface at call time, so later font
    // changes on the view need a new measurement.
    Paint paint = new Paint(1);
    paint.setTextSize(textView.getTextSize());
    paint.setTypeface(textView.getTypeface());

    return paint.getFontMetricsInt();
  }
}
