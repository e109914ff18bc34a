package com.dorlavia.streamnation;

public final class R {
    public static final class anim {
        public static final int abc_fade_in = 2130968576;
        public static final int abc_fade_out = 2130968577;
        public static final int abc_grow_fade_in_from_bottom = 2130968578;
        public static final int abc_popup_enter = 2130968579;
        public static final int abc_popup_exit = 2130968580;
        public static final int abc_shrink_fade_out_from_bottom = 2130968581;
        public static final int abc_slide_in_bottom = 2130968582;
        public static final int abc_slide_in_top = 2130968583;
        public static final int abc_slide_out_bottom = 2130968584;
        public static final int abc_slide_out_top = 2130968585;
        public static final int com_mixpanel_android_fade_in = 2130968586;
        public static final int com_mixpanel_android_fade_out = 2130968587;
        public static final int com_mixpanel_android_slide_down = 2130968588;
        public static final int fade_in = 2130968589;
        public static final int fade_out = 2130968590;
        public static final int fast_fade_in = 2130968591;
        public static final int fast_fade_out = 2130968592;
        public static final int left_to_right = 2130968593;
        public static final int push_top_in = 2130968594;
        public static final int push_top_out = 2130968595;
        public static final int right_to_left = 2130968596;
        public static final int slide_fade_in = 2130968597;
        public static final int slide_fade_out = 2130968598;
        public static final int slide_in_and_fade_from_bottom = 2130968599;
        public static final int slide_in_and_fade_from_bottom_fast = 2130968600;
        public static final int slide_in_and_fadein_from_top = 2130968601;
        public static final int slide_in_from_bottom = 2130968602;
        public static final int slide_in_from_right = 2130968603;
        public static final int slide_in_from_top = 2130968604;
        public static final int slide_in_left = 2130968605;
        public static final int slide_in_right = 2130968606;
        public static final int slide_out_and_fadeout_to_bottom = 2130968607;
        public static final int slide_out_and_fadeout_to_bottom_fast = 2130968608;
        public static final int slide_out_and_fadeout_to_top = 2130968609;
        public static final int slide_out_left = 2130968610;
        public static final int slide_out_right = 2130968611;
        public static final int slide_out_to_bottom = 2130968612;
        public static final int slide_out_to_right = 2130968613;
        public static final int slide_out_to_top = 2130968614;
    }

    public static final class animator {
        public static final int lb_decelerator_2 = 2131034112;
        public static final int lb_decelerator_4 = 2131034113;
        public static final int lb_guidedactions_item_checked = 2131034114;
        public static final int lb_guidedactions_item_pressed = 2131034115;
        public static final int lb_guidedactions_item_unchecked = 2131034116;
        public static final int lb_guidedactions_item_unpressed = 2131034117;
        public static final int lb_guidedactions_selector_hide = 2131034118;
        public static final int lb_guidedactions_selector_show = 2131034119;
        public static final int lb_guidedstep_slide_down = 2131034120;
        public static final int lb_guidedstep_slide_in_from_end = 2131034121;
        public static final int lb_guidedstep_slide_in_from_start = 2131034122;
        public static final int lb_guidedstep_slide_out_to_end = 2131034123;
        public static final int lb_guidedstep_slide_out_to_start = 2131034124;
        public static final int lb_guidedstep_slide_up = 2131034125;
        public static final int lb_playback_bg_fade_in = 2131034126;
        public static final int lb_playback_bg_fade_out = 2131034127;
        public static final int lb_playback_controls_fade_in = 2131034128;
        public static final int lb_playback_controls_fade_out = 2131034129;
        public static final int lb_playback_description_fade_in = 2131034130;
        public static final int lb_playback_description_fade_out = 2131034131;
        public static final int lb_playback_rows_fade_in = 2131034132;
        public static final int lb_playback_rows_fade_out = 2131034133;
    }

    public static final class array {
        public static final int filters_sort_lib = 2131623936;
        public static final int filters_sort_lib_order = 2131623937;
        public static final int filters_sort_lib_sort = 2131623938;
        public static final int filters_sort_mosaic_movie = 2131623939;
        public static final int filters_sort_mosaic_movie_order = 2131623940;
        public static final int filters_sort_mosaic_movie_sort = 2131623941;
        public static final int filters_sort_mosaic_tvshow = 2131623942;
        public static final int filters_sort_mosaic_tvshow_order = 2131623943;
        public static final int filters_sort_mosaic_tvshow_sort = 2131623944;
        public static final int filters_sort_music_album = 2131623945;
        public static final int filters_sort_music_album_order = 2131623946;
        public static final int filters_sort_music_album_sort = 2131623947;
        public static final int filters_sort_music_artist = 2131623948;
        public static final int filters_sort_music_artist_order = 2131623949;
        public static final int filters_sort_music_artist_sort = 2131623950;
        public static final int filters_sort_music_song = 2131623951;
        public static final int filters_sort_music_song_order = 2131623952;
        public static final int filters_sort_music_song_sort = 2131623953;
        public static final int prefs_caption_color_names = 2131623954;
        public static final int prefs_caption_color_values = 2131623955;
        public static final int prefs_caption_edge_type_names = 2131623956;
        public static final int prefs_caption_edge_type_values = 2131623957;
        public static final int prefs_caption_font_family_names = 2131623958;
        public static final int prefs_caption_font_family_values = 2131623959;
        public static final int prefs_caption_font_scale_names = 2131623960;
        public static final int prefs_caption_font_scale_values = 2131623961;
        public static final int prefs_caption_opacity_names = 2131623962;
        public static final int prefs_caption_opacity_values = 2131623963;
        public static final int prefs_volume_names = 2131623964;
        public static final int prefs_volume_values = 2131623965;
        public static final int progresscolors = 2131623966;
        public static final int stream_quality = 2131623967;
        public static final int tabs_home = 2131623968;
        public static final int tabs_movies = 2131623969;
        public static final int tabs_music = 2131623970;
        public static final int tabs_photos = 2131623971;
        public static final int tabs_title = 2131623972;
        public static final int tabs_tvshow = 2131623973;
        public static final int unauthorized_domains = 2131623974;
    }
}
