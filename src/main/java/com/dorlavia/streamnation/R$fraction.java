/*
 * Holds integer identifiers for fraction resources, each a compile-time constant inlined into the
 * classes that read it. The twelve values run from 2131755008 to 2131755019 in declaration order.
 */
package com.dorlavia.streamnation;

public final class R$fraction {
    /**
     * Like every field here, this is an identifier, not a ratio; the fraction it names is resolved
     * at run time.
     */
    public static final int cover_zoom_ratio = 2131755008;
    public static final int default_zoom_ratio = 2131755009;
    public static final int lb_browse_header_unselect_alpha = 2131755010;
    public static final int lb_browse_rows_scale = 2131755011;
    public static final int lb_focus_zoom_factor_large = 2131755012;
    public static final int lb_focus_zoom_factor_medium = 2131755013;
    public static final int lb_focus_zoom_factor_small = 2131755014;
    public static final int lb_focus_zoom_factor_xsmall = 2131755015;
    public static final int lb_search_bar_speech_orb_max_level_zoom = 2131755016;
    public static final int lb_search_orb_focused_zoom = 2131755017;
    public static final int lb_view_active_level = 2131755018;
    public static final int lb_view_dimmed_level = 2131755019;

    public R$fraction() {
    }
}
