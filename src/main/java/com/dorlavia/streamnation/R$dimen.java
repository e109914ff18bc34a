/*
 * Declares integer identifiers for dimension resources, one public static final int per name,
 * which are resolved through the Android resource system to get an actual size, offset or similar
 * value instead of hard-coding it. The class holds no state and no logic. Every value is a
 * compile-time constant, so the Java compiler copies it into each class that reads it rather than
 * reading this class at run time. Across all 365 fields the values are distinct and together fill
 * the range 2131427328 to 2131427692 with no gap. Declaration order does not follow value order,
 * so neither position nor a neighbour's value tells what an entry holds.
 */
package com.dorlavia.streamnation;

/**
 * Final, so it cannot be subclassed, and it serves only as a namespace for the constants below.
 * Because the fields are compile-time constants, editing a number here changes only the classes
 * recompiled afterwards. A class compiled earlier keeps the old number inlined, and the two would
 * then name different resources, so any change must be followed by recompiling every class that
 * uses the field.
 */
public final class R$dimen {
    /**
     * Each value is an identifier, not a measurement: this field holds 2131427435, not a height in
     * pixels or dp, and the size it stands for is obtained by resolving the identifier at run
     * time. Arithmetic on the identifier itself, such as scaling it or adding a margin, yields a
     * different identifier or none, never a changed size.
     */
    public static final int bg_navigation_drawer_height = 2131427435;
    public static final int big_icon_text_size = 2131427436;
    /**
     * This is the first low value in the list. 2131427359 sits among neighbours near 2131427436
     * because names are sorted alphabetically down to view_pager_padding_minus_two, while the
     * numbers form two runs. Values below 2131427435 appear scattered through this alphabetical
     * part and then fill the unsorted tail. Values from 2131427435 upward appear only in the
     * alphabetical part and climb by one per entry wherever no low value interrupts.
     */
    public static final int big_text_size = 2131427359;
    public static final int captions_dialog_no_message_text_size = 2131427437;
    public static final int captions_dialog_row_text_size = 2131427438;
    /**
     * Here the interleaving shows: between 2131427438 above and 2131427439 below sits 2131427338.
     * Reading consecutive fields and expecting consecutive values breaks here, so look each
     * identifier up by its name.
     */
    public static final int ccl_castplayer_bgimage_width = 2131427338;
    public static final int com_facebook_likeboxcountview_border_radius = 2131427439;
    public static final int com_facebook_likeboxcountview_border_width = 2131427440;
    public static final int com_facebook_likeboxcountview_caret_height = 2131427441;
    public static final int com_facebook_likeboxcountview_caret_width = 2131427442;
    public static final int com_facebook_likeboxcountview_text_padding = 2131427443;
    public static final int com_facebook_likeboxcountview_text_size = 2131427444;
    public static final int com_facebook_likebutton_compound_drawable_padding = 2131427445;
    public static final int com_facebook_likebutton_padding_bottom = 2131427446;
    public static final int com_facebook_likebutton_padding_left = 2131427447;
    public static final int com_facebook_likebutton_padding_right = 2131427448;
    public static final int com_facebook_likebutton_padding_top = 2131427449;
    public static final int com_facebook_likebutton_text_size = 2131427450;
    public static final int com_facebook_likeview_edge_padding = 2131427451;
    public static final int com_facebook_likeview_internal_padding = 2131427452;
    public static final int com_facebook_likeview_text_size = 2131427453;
    public static final int com_facebook_loginview_compound_drawable_padding = 2131427454;
    public static final int com_facebook_loginview_padding_bottom = 2131427455;
    public static final int com_facebook_loginview_padding_left = 2131427456;
    public static final int com_facebook_loginview_padding_right = 2131427457;
    public static final int com_facebook_loginview_padding_top = 2131427458;
    public static final int com_facebook_loginview_text_size = 2131427459;
    /**
     * Another low value inside the high run: 2131427329 is the second smallest identifier in the
     * class, one above the 2131427328 held by abc_alert_dialog_button_bar_height further down.
     */
    public static final int com_facebook_picker_divider_width = 2131427329;
    public static final int com_facebook_picker_place_image_size = 2131427460;
    public static final int com_facebook_profilepictureview_preset_size_large = 2131427461;
    public static final int com_facebook_profilepictureview_preset_size_normal = 2131427462;
    public static final int com_facebook_profilepictureview_preset_size_small = 2131427463;
    public static final int com_facebook_tooltip_horizontal_padding = 2131427464;
    public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131427465;
    public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131427466;
    public static final int cpb_default_stroke_width = 2131427467;
    public static final int custom_actionbar_close_button = 2131427468;
    public static final int default_icon_text_size = 2131427469;
    /**
     * default_text_size (2131427360) and default_icon_text_size just above (2131427469) are
     * separate identifiers despite the shared name stem, so code that reads one does not see the
     * other. The same holds for other near-pairs such as big_text_size and big_icon_text_size.
     */
    public static final int default_text_size = 2131427360;
    /**
     * Names that read like opacities, such as this one and the highlight_alpha entries below, are
     * declared exactly like the sizes around them. The class fixes no unit, and the number here is
     * an identifier like every other field, not a fraction between 0 and 1.
     */
    public static final int disabled_alpha_material_dark = 2131427470;
    public static final int disabled_alpha_material_light = 2131427471;
    public static final int fifteen_margin = 2131427472;
    public static final int five_margin = 2131427473;
    public static final int forty_margin = 2131427474;
    public static final int four_margin = 2131427475;
    /**
     * gridview_min_column_width (2131427361) and gridview_row_height (2131427362) are consecutive
     * numbers, yet the two gridview_quickreturn entries from the high run sit between them.
     */
    public static final int gridview_min_column_width = 2131427361;
    public static final int gridview_quickreturn_fastscroll = 2131427476;
    public static final int gridview_quickreturn_tolerance = 2131427477;
    public static final int gridview_row_height = 2131427362;
    public static final int gridview_spacing = 2131427478;
    /**
     * From here the high run continues without interruption, each entry exactly one more than the
     * one before it, from 2131427479 up to 2131427663 at notification_subtext_size. A name
     * inserted alphabetically in this block and numbered by hand would collide with an existing
     * value, since the whole range between the smallest and largest identifier is already taken.
     */
    public static final int highlight_alpha_material_colored = 2131427479;
    public static final int highlight_alpha_material_dark = 2131427480;
    public static final int highlight_alpha_material_light = 2131427481;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131427482;
    public static final int lb_action_1_line_height = 2131427483;
    public static final int lb_action_2_lines_height = 2131427484;
    public static final int lb_action_button_corner_radius = 2131427485;
    public static final int lb_action_icon_margin = 2131427486;
    public static final int lb_action_padding_horizontal = 2131427487;
    public static final int lb_action_text_size = 2131427488;
    public static final int lb_action_with_icon_padding_end = 2131427489;
    public static final int lb_action_with_icon_padding_start = 2131427490;
    public static final int lb_basic_card_content_text_size = 2131427491;
    public static final int lb_basic_card_info_badge_margin = 2131427492;
    public static final int lb_basic_card_info_badge_size = 2131427493;
    public static final int lb_basic_card_info_height = 2131427494;
    public static final int lb_basic_card_info_height_no_content = 2131427495;
    public static final int lb_basic_card_info_padding_bottom = 2131427496;
    public static final int lb_basic_card_info_padding_horizontal = 2131427497;
    public static final int lb_basic_card_info_padding_top = 2131427498;
    public static final int lb_basic_card_info_text_margin = 2131427499;
    public static final int lb_basic_card_main_height = 2131427500;
    public static final int lb_basic_card_main_width = 2131427501;
    public static final int lb_basic_card_title_text_size = 2131427502;
    public static final int lb_browse_expanded_row_no_hovercard_bottom_padding = 2131427503;
    public static final int lb_browse_expanded_selected_row_top_padding = 2131427504;
    public static final int lb_browse_header_fading_length = 2131427505;
    public static final int lb_browse_header_height = 2131427506;
    public static final int lb_browse_header_padding_end = 2131427507;
    /**
     * Names ending in duration, scale or z, like this one and the next, are declared as plain int
     * identifiers like the rest. Nothing here states whether the named value is a time, a factor
     * or a distance; that is set by the resource the identifier names.
     */
    public static final int lb_browse_header_select_duration = 2131427508;
    public static final int lb_browse_header_select_scale = 2131427509;
    public static final int lb_browse_header_text_size = 2131427510;
    public static final int lb_browse_headers_vertical_margin = 2131427511;
    public static final int lb_browse_headers_width = 2131427512;
    public static final int lb_browse_headers_z = 2131427513;
    public static final int lb_browse_item_horizontal_margin = 2131427514;
    public static final int lb_browse_item_vertical_margin = 2131427515;
    public static final int lb_browse_padding_bottom = 2131427516;
    public static final int lb_browse_padding_end = 2131427517;
    public static final int lb_browse_padding_start = 2131427518;
    public static final int lb_browse_padding_top = 2131427519;
    public static final int lb_browse_row_hovercard_description_font_size = 2131427520;
    public static final int lb_browse_row_hovercard_max_width = 2131427521;
    public static final int lb_browse_row_hovercard_title_font_size = 2131427522;
    public static final int lb_browse_rows_fading_edge = 2131427523;
    public static final int lb_browse_rows_margin_start = 2131427524;
    public static final int lb_browse_rows_margin_top = 2131427525;
    public static final int lb_browse_selected_row_top_padding = 2131427526;
    public static final int lb_browse_title_height = 2131427527;
    public static final int lb_browse_title_icon_height = 2131427528;
    public static final int lb_browse_title_icon_max_width = 2131427529;
    public static final int lb_browse_title_text_size = 2131427530;
    public static final int lb_browse_title_text_width = 2131427531;
    public static final int lb_control_button_diameter = 2131427532;
    public static final int lb_control_button_height = 2131427533;
    public static final int lb_control_button_secondary_diameter = 2131427534;
    public static final int lb_control_button_secondary_height = 2131427535;
    public static final int lb_control_button_text_size = 2131427536;
    public static final int lb_control_icon_height = 2131427537;
    public static final int lb_control_icon_width = 2131427538;
    public static final int lb_details_description_body_line_spacing = 2131427539;
    public static final int lb_details_description_body_text_size = 2131427540;
    public static final int lb_details_description_subtitle_text_size = 2131427541;
    public static final int lb_details_description_title_baseline = 2131427542;
    public static final int lb_details_description_title_line_spacing = 2131427543;
    public static final int lb_details_description_title_padding_adjust_bottom = 2131427544;
    public static final int lb_details_description_title_padding_adjust_top = 2131427545;
    public static final int lb_details_description_title_resized_text_size = 2131427546;
    public static final int lb_details_description_title_text_size = 2131427547;
    public static final int lb_details_description_under_subtitle_baseline_margin = 2131427548;
    public static final int lb_details_description_under_title_baseline_margin = 2131427549;
    public static final int lb_details_overview_action_items_margin = 2131427550;
    public static final int lb_details_overview_action_select_duration = 2131427551;
    public static final int lb_details_overview_actions_fade_size = 2131427552;
    public static final int lb_details_overview_actions_height = 2131427553;
    public static final int lb_details_overview_actions_padding_end = 2131427554;
    public static final int lb_details_overview_actions_padding_start = 2131427555;
    public static final int lb_details_overview_description_margin_bottom = 2131427556;
    public static final int lb_details_overview_description_margin_end = 2131427557;
    public static final int lb_details_overview_description_margin_start = 2131427558;
    public static final int lb_details_overview_description_margin_top = 2131427559;
    public static final int lb_details_overview_height_large = 2131427560;
    public static final int lb_details_overview_height_small = 2131427561;
    public static final int lb_details_overview_image_margin_horizontal = 2131427562;
    public static final int lb_details_overview_image_margin_vertical = 2131427563;
    public static final int lb_details_overview_margin_bottom = 2131427564;
    public static final int lb_details_overview_margin_end = 2131427565;
    public static final int lb_details_overview_margin_start = 2131427566;
    public static final int lb_details_overview_z = 2131427567;
    public static final int lb_details_rows_align_top = 2131427568;
    public static final int lb_details_v2_actions_height = 2131427569;
    public static final int lb_details_v2_align_pos_for_actions = 2131427570;
    public static final int lb_details_v2_align_pos_for_description = 2131427571;
    public static final int lb_details_v2_blank_height = 2131427572;
    public static final int lb_details_v2_card_height = 2131427573;
    public static final int lb_details_v2_description_margin_end = 2131427574;
    public static final int lb_details_v2_description_margin_start = 2131427575;
    public static final int lb_details_v2_description_margin_top = 2131427576;
    public static final int lb_details_v2_left = 2131427577;
    public static final int lb_details_v2_logo_margin_start = 2131427578;
    public static final int lb_details_v2_logo_max_height = 2131427579;
    public static final int lb_details_v2_logo_max_width = 2131427580;
    public static final int lb_error_image_max_height = 2131427581;
    public static final int lb_error_message_max_width = 2131427582;
    public static final int lb_error_message_text_size = 2131427583;
    public static final int lb_error_under_image_baseline_margin = 2131427584;
    public static final int lb_error_under_message_baseline_margin = 2131427585;
    public static final int lb_guidedactions_elevation = 2131427586;
    public static final int lb_guidedactions_item_checkmark_diameter = 2131427587;
    public static final int lb_guidedactions_item_delimiter_padding = 2131427588;
    public static final int lb_guidedactions_item_description_font_size = 2131427589;
    public static final int lb_guidedactions_item_end_padding = 2131427590;
    public static final int lb_guidedactions_item_icon_height = 2131427591;
    public static final int lb_guidedactions_item_icon_width = 2131427592;
    public static final int lb_guidedactions_item_min_height = 2131427593;
    public static final int lb_guidedactions_item_start_padding = 2131427594;
    public static final int lb_guidedactions_item_text_width = 2131427595;
    public static final int lb_guidedactions_item_text_width_no_icon = 2131427596;
    public static final int lb_guidedactions_item_title_font_size = 2131427597;
    public static final int lb_guidedactions_section_shadow_width = 2131427598;
    public static final int lb_guidedactions_section_width = 2131427599;
    public static final int lb_guidedactions_selector_min_height = 2131427600;
    public static final int lb_guidedactions_vertical_padding = 2131427601;
    public static final int lb_guidedstep_guidance_section_width = 2131427602;
    public static final int lb_guidedstep_slide_ime_distance = 2131427603;
    public static final int lb_list_row_height = 2131427604;
    public static final int lb_material_shadow_details_z = 2131427605;
    public static final int lb_material_shadow_focused_z = 2131427606;
    public static final int lb_material_shadow_normal_z = 2131427607;
    public static final int lb_playback_controls_align_bottom = 2131427608;
    public static final int lb_playback_controls_card_height = 2131427609;
    public static final int lb_playback_controls_child_margin_bigger = 2131427610;
    public static final int lb_playback_controls_child_margin_biggest = 2131427611;
    public static final int lb_playback_controls_child_margin_default = 2131427612;
    public static final int lb_playback_controls_margin_bottom = 2131427613;
    public static final int lb_playback_controls_margin_end = 2131427614;
    public static final int lb_playback_controls_margin_start = 2131427615;
    public static final int lb_playback_controls_padding_bottom = 2131427616;
    public static final int lb_playback_controls_time_text_size = 2131427617;
    public static final int lb_playback_controls_z = 2131427618;
    public static final int lb_playback_current_time_margin_start = 2131427619;
    public static final int lb_playback_description_margin_end = 2131427620;
    public static final int lb_playback_description_margin_start = 2131427621;
    public static final int lb_playback_description_margin_top = 2131427622;
    public static final int lb_playback_major_fade_translate_y = 2131427623;
    public static final int lb_playback_minor_fade_translate_y = 2131427624;
    public static final int lb_playback_time_padding_top = 2131427625;
    public static final int lb_playback_total_time_margin_end = 2131427626;
    public static final int lb_rounded_rect_corner_radius = 2131427627;
    public static final int lb_search_bar_edit_text_margin_start = 2131427628;
    public static final int lb_search_bar_height = 2131427629;
    public static final int lb_search_bar_hint_margin_start = 2131427630;
    public static final int lb_search_bar_icon_height = 2131427631;
    public static final int lb_search_bar_icon_margin_start = 2131427632;
    public static final int lb_search_bar_icon_width = 2131427633;
    public static final int lb_search_bar_inner_margin_bottom = 2131427634;
    public static final int lb_search_bar_inner_margin_top = 2131427635;
    public static final int lb_search_bar_items_height = 2131427636;
    public static final int lb_search_bar_items_layout_margin_top = 2131427637;
    public static final int lb_search_bar_items_margin_start = 2131427638;
    public static final int lb_search_bar_items_width = 2131427639;
    public static final int lb_search_bar_padding_start = 2131427640;
    public static final int lb_search_bar_padding_top = 2131427641;
    public static final int lb_search_bar_speech_orb_margin_start = 2131427642;
    public static final int lb_search_bar_speech_orb_size = 2131427643;
    public static final int lb_search_bar_text_size = 2131427644;
    public static final int lb_search_bar_unfocused_text_size = 2131427645;
    public static final int lb_search_browse_row_padding_start = 2131427646;
    public static final int lb_search_browse_rows_align_top = 2131427647;
    public static final int lb_search_orb_focused_z = 2131427648;
    public static final int lb_search_orb_margin_bottom = 2131427649;
    public static final int lb_search_orb_margin_end = 2131427650;
    public static final int lb_search_orb_margin_start = 2131427651;
    public static final int lb_search_orb_margin_top = 2131427652;
    public static final int lb_search_orb_size = 2131427653;
    public static final int lb_search_orb_unfocused_z = 2131427654;
    public static final int lb_vertical_grid_padding_bottom = 2131427655;
    public static final int like_text_margin = 2131427656;
    public static final int listview_img_row_height = 2131427657;
    public static final int listview_row_height = 2131427658;
    public static final int listview_row_song_height = 2131427659;
    public static final int navigation_drawer_width = 2131427660;
    public static final int notification_large_icon_height = 2131427661;
    public static final int notification_large_icon_width = 2131427662;
    public static final int notification_subtext_size = 2131427663;
    /**
     * Two consecutive low values, 2131427368 and 2131427369, break the high run here. The high run
     * resumes at 2131427664 on one_margin, one past the 2131427663 held just above.
     */
    public static final int now_playing_subtitle_size = 2131427368;
    public static final int now_playing_title_size = 2131427369;
    public static final int one_margin = 2131427664;
    public static final int panel_height = 2131427665;
    public static final int photo_crop_stroke_width = 2131427666;
    public static final int photo_crop_width = 2131427667;
    public static final int photo_preview_size = 2131427668;
    /**
     * Short breaks like this one (2131427370), and those at subtitle_text_size,
     * text_size_big_title, text_size_title and timeline_item_height, repeat the pattern:
     * alphabetical position decides where a name sits, and its value may come from either run.
     */
    public static final int settings_padding = 2131427370;
    public static final int seven_margin = 2131427669;
    public static final int source_view_height = 2131427670;
    public static final int source_view_img_height = 2131427671;
    public static final int subtitle_text_size = 2131427371;
    public static final int tabs_icon_text_size = 2131427672;
    public static final int ten_margin = 2131427673;
    public static final int text_size_big_title = 2131427372;
    public static final int text_size_title = 2131427373;
    public static final int thirty_margin = 2131427674;
    public static final int three_margin = 2131427675;
    public static final int timeline_dates_width = 2131427676;
    public static final int timeline_friend_thumb_size = 2131427677;
    public static final int timeline_icon_margin = 2131427678;
    public static final int timeline_item_height = 2131427374;
    public static final int trailer_thumb_height = 2131427679;
    public static final int trailer_thumb_width = 2131427680;
    public static final int tv_left_margin = 2131427681;
    public static final int tv_music_pager_image_width = 2131427682;
    public static final int tv_search_header_margin = 2131427683;
    public static final int tv_show_pager_image_height = 2131427684;
    public static final int tv_show_pager_image_width = 2131427685;
    public static final int tv_view_pager_margin = 2131427686;
    public static final int tv_view_pager_padding = 2131427687;
    /**
     * The tv_ pager entries mirror view_pager_margin, view_pager_padding and its minus variants
     * further down in name, yet they are separate identifiers. The tv_ ones hold 2131427686 to
     * 2131427689 in the high run, while the unprefixed ones hold 2131427375 to 2131427378 in the
     * low run.
     */
    public static final int tv_view_pager_padding_minus = 2131427688;
    public static final int tv_view_pager_padding_minus_two = 2131427689;
    public static final int twelve_margin = 2131427690;
    public static final int twenty_margin = 2131427691;
    /**
     * two_margin holds 2131427692, the largest identifier in the class. No field holds a larger
     * value, so an identifier above it does not belong to this class.
     */
    public static final int two_margin = 2131427692;
    /**
     * The last four alphabetical entries all come from the low run, 2131427375 through 2131427378
     * in order, and they close the sorted part of the class.
     */
    public static final int view_pager_margin = 2131427375;
    public static final int view_pager_padding = 2131427376;
    public static final int view_pager_padding_minus = 2131427377;
    public static final int view_pager_padding_minus_two = 2131427378;
    /**
     * From here on the names are no longer alphabetical. abc_, mini_controller, activity and other
     * names are mixed, and the values mostly climb from 2131427330, but with jumps back, as at
     * abc_alert_dialog_button_bar_height and abc_search_view_text_min_width. These entries fill
     * the low numbers not already used above, so the two parts together leave no number between
     * the smallest and largest value unused.
     */
    public static final int abc_action_bar_default_height_material = 2131427330;
    public static final int abc_action_bar_default_height_material_custo = 2131427331;
    public static final int abc_action_bar_default_height_x_2 = 2131427332;
    public static final int abc_action_bar_progress_bar_size = 2131427333;
    public static final int abc_config_prefDialogWidth = 2131427339;
    public static final int abc_dialog_fixed_height_major = 2131427340;
    public static final int abc_dialog_fixed_height_minor = 2131427341;
    public static final int abc_dialog_fixed_width_major = 2131427342;
    public static final int abc_dialog_fixed_width_minor = 2131427343;
    public static final int abc_dialog_min_width_major = 2131427344;
    public static final int abc_dialog_min_width_minor = 2131427345;
    /**
     * 2131427328 is the smallest identifier in the class. It is placed here, after 2131427345,
     * rather than at the start of the tail.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131427328;
    public static final int lb_guidance_entry_translationX = 2131427347;
    public static final int lb_guidedactions_entry_translationX = 2131427348;
    public static final int lb_guidedstep_slide_end_distance = 2131427349;
    public static final int lb_guidedstep_slide_start_distance = 2131427350;
    /**
     * This is a step back: 2131427346 follows 2131427350, filling the single number skipped
     * between abc_dialog_min_width_minor and lb_guidance_entry_translationX.
     */
    public static final int abc_search_view_text_min_width = 2131427346;
    public static final int music_pager_image_width = 2131427351;
    public static final int now_playing_control_margin = 2131427352;
    public static final int searchbar_home_width = 2131427353;
    public static final int show_pager_image_height = 2131427354;
    public static final int show_pager_image_width = 2131427355;
    public static final int abc_action_bar_content_inset_material = 2131427356;
    public static final int abc_action_bar_default_padding_end_material = 2131427357;
    public static final int abc_action_bar_default_padding_start_material = 2131427358;
    public static final int mini_controller_font_size_line1 = 2131427363;
    public static final int mini_controller_font_size_line2 = 2131427364;
    public static final int mini_controller_icon_height = 2131427365;
    public static final int mini_controller_icon_width = 2131427366;
    /**
     * The tail's ascending stretch pauses here at 2131427367 and resumes at 2131427381 on the next
     * line. The numbers 2131427368 to 2131427380 are held by entries elsewhere: the now_playing
     * sizes, settings_padding, subtitle_text_size, the text_size titles, timeline_item_height and
     * the view_pager entries in the sorted part, and activity_horizontal_margin and
     * abc_switch_padding below.
     */
    public static final int mr_media_route_controller_art_max_height = 2131427367;
    public static final int abc_action_bar_cross_size = 2131427381;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131427382;
    public static final int abc_action_bar_overflow_padding_end_material = 2131427383;
    public static final int abc_action_bar_overflow_padding_start_material = 2131427384;
    public static final int abc_action_bar_stacked_max_height = 2131427385;
    public static final int abc_action_bar_stacked_tab_max_width = 2131427386;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131427387;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131427388;
    public static final int abc_action_button_min_height_material = 2131427389;
    public static final int abc_action_button_min_width_material = 2131427390;
    public static final int abc_action_button_min_width_overflow_material = 2131427391;
    public static final int abc_button_inset_horizontal_material = 2131427392;
    public static final int abc_button_inset_vertical_material = 2131427393;
    public static final int abc_button_padding_horizontal_material = 2131427394;
    public static final int abc_button_padding_vertical_material = 2131427395;
    public static final int abc_control_corner_material = 2131427396;
    public static final int abc_control_inset_material = 2131427397;
    public static final int abc_control_padding_material = 2131427398;
    public static final int abc_dialog_list_padding_vertical_material = 2131427399;
    public static final int abc_dialog_padding_material = 2131427400;
    public static final int abc_dialog_padding_top_material = 2131427401;
    /**
     * abc_disabled_alpha_material_dark (2131427402) and disabled_alpha_material_dark in the sorted
     * part (2131427470) share a name stem but are different identifiers, and so are the light
     * variants. Switching a reference from one to the other changes which resource is read.
     */
    public static final int abc_disabled_alpha_material_dark = 2131427402;
    public static final int abc_disabled_alpha_material_light = 2131427403;
    public static final int abc_dropdownitem_icon_width = 2131427404;
    public static final int abc_dropdownitem_text_padding_left = 2131427405;
    public static final int abc_dropdownitem_text_padding_right = 2131427406;
    public static final int abc_edit_text_inset_bottom_material = 2131427407;
    public static final int abc_edit_text_inset_horizontal_material = 2131427408;
    public static final int abc_edit_text_inset_top_material = 2131427409;
    public static final int abc_floating_window_z = 2131427410;
    public static final int abc_list_item_padding_horizontal_material = 2131427411;
    public static final int abc_panel_menu_list_width = 2131427412;
    public static final int abc_search_view_preferred_width = 2131427413;
    public static final int abc_seekbar_track_background_height_material = 2131427414;
    public static final int abc_seekbar_track_progress_height_material = 2131427415;
    public static final int abc_select_dialog_padding_start_material = 2131427416;
    /**
     * activity_horizontal_margin (2131427379) and activity_vertical_margin (2131427434) are far
     * apart in value though adjacent in the list. The vertical one holds the last number before
     * the high run starts at 2131427435.
     */
    public static final int activity_horizontal_margin = 2131427379;
    public static final int activity_vertical_margin = 2131427434;
    /**
     * Two further steps back, 2131427334 and 2131427335, sit here after values above 2131427400.
     * With the two toolbar text sizes below (2131427336 and 2131427337) and
     * ccl_castplayer_bgimage_width (2131427338), they fill every number between
     * abc_action_bar_progress_bar_size at 2131427333 and abc_config_prefDialogWidth at 2131427339.
     */
    public static final int abc_tab_bar_default_height = 2131427334;
    public static final int abc_tab_bar_plus_abc = 2131427335;
    public static final int abc_tab_bar_plus_abc_minus_blur = 2131427417;
    public static final int abc_switch_padding = 2131427380;
    public static final int abc_text_size_body_1_material = 2131427418;
    public static final int abc_text_size_body_2_material = 2131427419;
    public static final int abc_text_size_button_material = 2131427420;
    public static final int abc_text_size_caption_material = 2131427421;
    public static final int abc_text_size_display_1_material = 2131427422;
    public static final int abc_text_size_display_2_material = 2131427423;
    public static final int abc_text_size_display_3_material = 2131427424;
    public static final int abc_text_size_display_4_material = 2131427425;
    public static final int abc_text_size_headline_material = 2131427426;
    public static final int abc_text_size_large_material = 2131427427;
    public static final int abc_text_size_medium_material = 2131427428;
    public static final int abc_text_size_menu_material = 2131427429;
    public static final int abc_text_size_small_material = 2131427430;
    public static final int abc_text_size_subhead_material = 2131427431;
    public static final int abc_text_size_subtitle_material_toolbar = 2131427336;
    public static final int abc_text_size_title_material = 2131427432;
    public static final int abc_text_size_title_material_toolbar = 2131427337;
    /**
     * actionbar_textsize is declared last but holds 2131427433, not the largest value. Taking the
     * final entry plus one as a new number would give 2131427434, which activity_vertical_margin
     * already holds.
     */
    public static final int actionbar_textsize = 2131427433;

    /**
     * The public no-argument constructor lets the class be instantiated, but an instance carries
     * nothing, because every member is static and reachable without one.
     */
    public R$dimen() {
    }
}
