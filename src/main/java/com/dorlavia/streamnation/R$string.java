/*
 * Holds a fixed table of 686 named int constants, one per string entry, so other code can name a
 * string by a symbol instead of a raw number. The class has no instance state and no behavior:
 * every member is a static final int set from a literal, and the only constructor does nothing.
 * Together the values fill the range 2131296256 through 2131296941 with no gaps and no repeats,
 * although declaration order is not numeric order. Because every field is a compile-time constant,
 * each class that reads one keeps its own copy of the number, so a value here and the code that
 * uses it have to change together.
 */
package com.dorlavia.streamnation;

/**
 * Declared final, so it cannot be subclassed. With no instance fields, every access goes through
 * the class name, such as R$string.cancel. Each field is public static final with a literal
 * initializer, so it counts as a constant expression under Java's rules. That lets a field serve
 * as a switch case label, and it lets a compiler copy the number straight into the code that uses
 * it.
 */
public final class R$string {
    /**
     * Sits at the top of the list but not at the bottom of the number range. Its value 2131296341
     * is one above status_bar_notification_info_overflow (2131296340) and one below about
     * (2131296342), so it joins the two runs on either side. Never assume a field's position in
     * the list predicts its value.
     */
    public static final int StreamNation = 2131296341;
    /**
     * Starts the lowest run of values. It holds the smallest number in the class, 2131296256, and
     * each following abc_ field adds one, ending at abc_toolbar_collapse_description = 2131296274.
     * That makes 19 constants, and the next higher value (2131296275) belongs to
     * common_android_wear_notification_needs_update_text much further down.
     */
    public static final int abc_action_bar_home_description = 2131296256;
    public static final int abc_action_bar_home_description_format = 2131296257;
    public static final int abc_action_bar_home_subtitle_description_format = 2131296258;
    public static final int abc_action_bar_up_description = 2131296259;
    public static final int abc_action_menu_overflow_description = 2131296260;
    public static final int abc_action_mode_done = 2131296261;
    public static final int abc_activity_chooser_view_see_all = 2131296262;
    public static final int abc_activitychooserview_choose_application = 2131296263;
    public static final int abc_capital_off = 2131296264;
    public static final int abc_capital_on = 2131296265;
    public static final int abc_search_hint = 2131296266;
    public static final int abc_searchview_description_clear = 2131296267;
    public static final int abc_searchview_description_query = 2131296268;
    public static final int abc_searchview_description_search = 2131296269;
    public static final int abc_searchview_description_submit = 2131296270;
    public static final int abc_searchview_description_voice = 2131296271;
    public static final int abc_shareactionprovider_share_with = 2131296272;
    public static final int abc_shareactionprovider_share_with_application = 2131296273;
    public static final int abc_toolbar_collapse_description = 2131296274;
    /**
     * Begins the longest unbroken run, 327 constants climbing by one from 2131296342 up to
     * com_mixpanel_android_survey_prompt_dialog_title = 2131296668. The names in this run are in
     * alphabetical order from about to you, and then the com_facebook_ and com_mixpanel_android_
     * groups follow. Inserting a new name in the middle with the next integer would collide with
     * an existing value.
     */
    public static final int about = 2131296342;
    public static final int access_all_your_photos = 2131296343;
    public static final int account_details = 2131296344;
    public static final int account_settings = 2131296345;
    public static final int action_settings = 2131296346;
    public static final int albums = 2131296347;
    public static final int albums_button = 2131296348;
    public static final int all_movies = 2131296349;
    public static final int all_photos = 2131296350;
    public static final int all_tvshow = 2131296351;
    public static final int already_download_friend = 2131296352;
    /**
     * Only an int identifier is held here. The field carries no text, so reading app_name directly
     * gives 2131296353, not a name. The text has to be looked up through something that takes this
     * number, such as Android's Resources.getString(int).
     */
    public static final int app_name = 2131296353;
    /**
     * Each confirmation prompt has its own constant: are_you_sure_cancel = 2131296354,
     * are_you_sure_delete = 2131296355, and please_confirm = 2131296563 further down. They are
     * separate identifiers with no shared base, so code chooses between them by name and cannot
     * move from one to another by arithmetic.
     */
    public static final int are_you_sure_cancel = 2131296354;
    public static final int are_you_sure_delete = 2131296355;
    public static final int artist = 2131296356;
    public static final int artists = 2131296357;
    public static final int audio = 2131296358;
    /**
     * The first autocomplete_ group has six constants, from autocomplete_cast = 2131296359 through
     * autocomplete_shared_by = 2131296364. A second group (autocomplete_albums through
     * autocomplete_songs) sits at 2131296708–2131296711. The two groups are not next to each
     * other, so a loop or an offset over one group cannot reach the other.
     */
    public static final int autocomplete_cast = 2131296359;
    public static final int autocomplete_episodes = 2131296360;
    public static final int autocomplete_genre = 2131296361;
    public static final int autocomplete_movies = 2131296362;
    public static final int autocomplete_series = 2131296363;
    public static final int autocomplete_shared_by = 2131296364;
    public static final int available_disk_space = 2131296365;
    public static final int borrow_a_video = 2131296366;
    public static final int borrow_from = 2131296367;
    public static final int borrowed = 2131296368;
    public static final int borrowed_from = 2131296369;
    public static final int borrowed_from_s = 2131296370;
    /**
     * Short words like by, from, for_ and you are separate constants. Any sentence built from them
     * is assembled by the code that uses them, and nothing in this class orders or joins them.
     */
    public static final int by = 2131296371;
    public static final int cancel = 2131296372;
    public static final int categories = 2131296373;
    public static final int category_available_offline = 2131296374;
    public static final int category_unrecognized = 2131296375;
    public static final int change_filter = 2131296376;
    public static final int change_filters = 2131296377;
    public static final int choose_quality = 2131296378;
    public static final int clear_downloaded_files = 2131296379;
    public static final int collections = 2131296380;
    public static final int connection_lost = 2131296381;
    public static final int connection_lost_retry = 2131296382;
    public static final int connection_recovered = 2131296383;
    public static final int connection_temp_lost = 2131296384;
    public static final int content_management = 2131296385;
    public static final int create_collection = 2131296386;
    public static final int current_episode = 2131296387;
    public static final int current_subtitle_language = 2131296388;
    /**
     * The d_ fields come in singular and plural pairs that differ by one, e.g. d_album =
     * 2131296389 and d_albums = 2131296390. No plural logic lives here, so the caller must pick
     * the member of the pair that fits the count.
     */
    public static final int d_album = 2131296389;
    public static final int d_albums = 2131296390;
    public static final int d_movie = 2131296391;
    public static final int d_movies = 2131296392;
    public static final int d_photo = 2131296393;
    public static final int d_photos = 2131296394;
    public static final int d_song = 2131296395;
    public static final int d_songs = 2131296396;
    public static final int d_video = 2131296397;
    public static final int d_videos = 2131296398;
    public static final int delete = 2131296399;
    public static final int delete_collection = 2131296400;
    public static final int description = 2131296401;
    public static final int details = 2131296402;
    public static final int disc = 2131296403;
    public static final int dont_resume = 2131296404;
    public static final int download_complete = 2131296405;
    public static final int download_friend_content = 2131296406;
    public static final int download_in_progress = 2131296407;
    public static final int download_via_wifi = 2131296408;
    public static final int downloads = 2131296409;
    /**
     * Four drm_ constants from 2131296410 to 2131296413. drm_error_not_supported (2131296410) and
     * drm_not_supported (2131296413) are different values despite the similar names, so swapping
     * them still compiles and simply shows a different entry.
     */
    public static final int drm_error_not_supported = 2131296410;
    public static final int drm_error_unknown = 2131296411;
    public static final int drm_error_unsupported_scheme = 2131296412;
    public static final int drm_not_supported = 2131296413;
    public static final int dropbox = 2131296414;
    public static final int edit_collection = 2131296415;
    public static final int edit_hint = 2131296416;
    public static final int email = 2131296417;
    public static final int enable_background_audio = 2131296418;
    public static final int enjoy_your_media = 2131296419;
    public static final int enter_subtitle_name = 2131296420;
    public static final int episode = 2131296421;
    public static final int episode_download_your = 2131296422;
    public static final int episode_play_your = 2131296423;
    /**
     * The error_ group has 13 constants, from error = 2131296424 through error_rename =
     * 2131296436. Because every field is a plain int, any int is accepted wherever one of these is
     * expected. Passing a number from a different table, or an arbitrary int, is not caught at
     * compile time.
     */
    public static final int error = 2131296424;
    public static final int error_create = 2131296425;
    public static final int error_delete = 2131296426;
    public static final int error_duplicate_user = 2131296427;
    public static final int error_empty = 2131296428;
    public static final int error_generic_error = 2131296429;
    public static final int error_invalid_credential = 2131296430;
    public static final int error_network = 2131296431;
    public static final int error_network_no_offline = 2131296432;
    public static final int error_no_facebook_acount = 2131296433;
    public static final int error_player = 2131296434;
    public static final int error_refresh_token = 2131296435;
    public static final int error_rename = 2131296436;
    public static final int expand_your_universe = 2131296437;
    public static final int facebook_appid = 2131296438;
    /**
     * First of two failed_ groups. This one runs from failed = 2131296439 through
     * failed_to_set_volume = 2131296449. Names such as failed_to_seek (2131296447) and
     * failed_to_perform_action (2131296445) have look-alikes further down (failed_seek =
     * 2131296750, failed_perform_action = 2131296748). The look-alikes are distinct numbers and
     * cannot be used in place of each other.
     */
    public static final int failed = 2131296439;
    public static final int failed_app_launch_timeout = 2131296440;
    public static final int failed_to_connect = 2131296441;
    public static final int failed_to_find_app = 2131296442;
    public static final int failed_to_launch_app = 2131296443;
    public static final int failed_to_pause = 2131296444;
    public static final int failed_to_perform_action = 2131296445;
    public static final int failed_to_play = 2131296446;
    public static final int failed_to_seek = 2131296447;
    public static final int failed_to_set_mute = 2131296448;
    public static final int failed_to_set_volume = 2131296449;
    public static final int faye_notif_text = 2131296450;
    public static final int faye_notif_title = 2131296451;
    public static final int files = 2131296452;
    public static final int fill_playlist = 2131296453;
    /**
     * Thirteen filter-related constants from filter_added_last = 2131296454 to filters =
     * 2131296467. Sort directions get separate fields rather than a flag, e.g. filter_title_a_z =
     * 2131296465 and filter_title_z_a = 2131296466.
     */
    public static final int filter_added_last = 2131296454;
    public static final int filter_album_a_z = 2131296455;
    public static final int filter_album_z_a = 2131296456;
    public static final int filter_all = 2131296457;
    public static final int filter_artist_a_z = 2131296458;
    public static final int filter_artist_z_a = 2131296459;
    public static final int filter_create_date_desc = 2131296460;
    public static final int filter_me = 2131296461;
    public static final int filter_my_friends_and_me = 2131296462;
    public static final int filter_rating_9_1 = 2131296463;
    public static final int filter_release_date_desc = 2131296464;
    public static final int filter_title_a_z = 2131296465;
    public static final int filter_title_z_a = 2131296466;
    public static final int filters = 2131296467;
    public static final int folders = 2131296468;
    /**
     * The trailing underscore is needed because for is a reserved word in Java and cannot be a
     * field name. Its value, 2131296469, follows the same one-step run as its alphabetical
     * neighbours folders (2131296468) and for_more_infos (2131296470).
     */
    public static final int for_ = 2131296469;
    public static final int for_more_infos = 2131296470;
    public static final int forgot_pass_success = 2131296471;
    public static final int forgot_password = 2131296472;
    public static final int from = 2131296473;
    public static final int genres = 2131296474;
    public static final int google_drive = 2131296475;
    public static final int got_it = 2131296476;
    public static final int header_album = 2131296477;
    public static final int header_collections = 2131296478;
    public static final int header_files = 2131296479;
    public static final int hint_collection_name = 2131296480;
    public static final int import_all = 2131296481;
    public static final int import_on_sn = 2131296482;
    public static final int install_it = 2131296483;
    public static final int intro_sentence = 2131296484;
    public static final int itunes = 2131296485;
    public static final int languages = 2131296486;
    public static final int library = 2131296487;
    public static final int log_in = 2131296488;
    public static final int logging = 2131296489;
    public static final int logging_normal = 2131296490;
    public static final int logging_verbose = 2131296491;
    /**
     * login (2131296492), log_in (2131296488) and sign_in (2131296591) are three separate
     * constants. Code that refers to one gets only that entry, and changing which one a screen
     * uses means changing the name at the call site.
     */
    public static final int login = 2131296492;
    public static final int login_facebook = 2131296493;
    public static final int login_password_field_empty = 2131296494;
    public static final int media_subtitle = 2131296495;
    public static final int menu_search = 2131296496;
    public static final int menu_sort = 2131296497;
    public static final int more_options = 2131296498;
    public static final int movie_borrow_from_friends = 2131296499;
    public static final int movie_download_your = 2131296500;
    public static final int movie_play_your = 2131296501;
    public static final int movie_starring = 2131296502;
    public static final int navigation_drawer_close = 2131296503;
    public static final int navigation_drawer_open = 2131296504;
    public static final int need_install = 2131296505;
    /**
     * new_version_available (2131296506) and update_available (2131296617) are unrelated values.
     * Nothing here links them, so a caller that wants both must refer to both.
     */
    public static final int new_version_available = 2131296506;
    public static final int next = 2131296507;
    public static final int next_episode = 2131296508;
    public static final int next_episode_from_in = 2131296509;
    public static final int next_episode_in = 2131296510;
    public static final int no = 2131296511;
    public static final int no_movies_available = 2131296512;
    public static final int no_musics_available = 2131296513;
    public static final int no_offline_media = 2131296514;
    public static final int no_result_filter = 2131296515;
    public static final int no_series_available = 2131296516;
    public static final int no_subtitle_found = 2131296517;
    public static final int no_trailer_found = 2131296518;
    /**
     * The three notification_ constants are consecutive, 2131296519 through 2131296521, only
     * because they are alphabetical neighbours in the run. The faye_notif_ pair at
     * 2131296450–2131296451 is a separate set.
     */
    public static final int notification_end = 2131296519;
    public static final int notification_text = 2131296520;
    public static final int notification_title = 2131296521;
    public static final int off = 2131296522;
    public static final int ok = 2131296523;
    public static final int on = 2131296524;
    public static final int onedrive = 2131296525;
    public static final int only_available_offline = 2131296526;
    public static final int only_on_wifi = 2131296527;
    public static final int only_on_wifi_hint = 2131296528;
    public static final int oops = 2131296529;
    public static final int open_shutter = 2131296530;
    public static final int or = 2131296531;
    public static final int order_collection = 2131296532;
    /**
     * Six order_ constants, 2131296533 through 2131296538, in ascending and descending pairs for
     * created_at, title and type. Each direction is its own identifier, so a caller picks the
     * ascending or descending field by name.
     */
    public static final int order_created_at_asc = 2131296533;
    public static final int order_created_at_desc = 2131296534;
    public static final int order_title_asc = 2131296535;
    public static final int order_title_desc = 2131296536;
    public static final int order_type_asc = 2131296537;
    public static final int order_type_desc = 2131296538;
    public static final int password = 2131296539;
    public static final int password_field_too_short = 2131296540;
    /**
     * The placeholder_ group has ten constants, 2131296541 through 2131296550, one per empty-state
     * case. Nothing in the class connects a placeholder to a matching title_ or search_ field, so
     * any such pairing lives in the calling code.
     */
    public static final int placeholder_empty_folder = 2131296541;
    public static final int placeholder_empty_offline = 2131296542;
    public static final int placeholder_import_movie = 2131296543;
    public static final int placeholder_import_music = 2131296544;
    public static final int placeholder_import_tvshow = 2131296545;
    public static final int placeholder_movie_collection_empty = 2131296546;
    public static final int placeholder_music_collection_empty = 2131296547;
    public static final int placeholder_photos_collection_empty = 2131296548;
    public static final int placeholder_tvshows_collection_empty = 2131296549;
    public static final int placeholder_upload_shutter = 2131296550;
    public static final int play_all = 2131296551;
    public static final int play_next_episode = 2131296552;
    public static final int play_on_your_tv = 2131296553;
    public static final int play_original_song = 2131296554;
    public static final int play_original_video = 2131296555;
    public static final int play_pause = 2131296556;
    public static final int play_shuffle = 2131296557;
    public static final int player_auto = 2131296558;
    public static final int playing = 2131296559;
    public static final int playlist_empty = 2131296560;
    public static final int playlists = 2131296561;
    public static final int playlists_empty = 2131296562;
    public static final int please_confirm = 2131296563;
    public static final int previous = 2131296564;
    public static final int previous_episode = 2131296565;
    public static final int print = 2131296566;
    public static final int recently_added = 2131296567;
    public static final int remain = 2131296568;
    public static final int reset_hint = 2131296569;
    public static final int reset_password = 2131296570;
    public static final int resume = 2131296571;
    public static final int resume_this_movie = 2131296572;
    public static final int resume_this_serie = 2131296573;
    public static final int retry = 2131296574;
    public static final int save_gallery = 2131296575;
    public static final int search_hint = 2131296576;
    public static final int search_movies = 2131296577;
    public static final int search_movies_empty = 2131296578;
    public static final int search_series_empty = 2131296579;
    public static final int search_tvshows = 2131296580;
    /**
     * season (2131296581) and seasons (2131296582) are another singular and plural pair one apart.
     * As with the d_ pairs, the caller chooses which one to read.
     */
    public static final int season = 2131296581;
    public static final int seasons = 2131296582;
    public static final int section_name_collections = 2131296583;
    public static final int section_name_file = 2131296584;
    public static final int select_source_to_play = 2131296585;
    public static final int settings = 2131296586;
    public static final int settings_description = 2131296587;
    public static final int settings_logout = 2131296588;
    public static final int share_and_borrow = 2131296589;
    public static final int shuffle = 2131296590;
    public static final int sign_in = 2131296591;
    public static final int sign_out = 2131296592;
    public static final int sign_up = 2131296593;
    public static final int signup_facebook = 2131296594;
    public static final int songs = 2131296595;
    public static final int sort_by = 2131296596;
    public static final int store_management = 2131296597;
    /**
     * Five stream_ quality constants, 2131296598 through 2131296602. The int only selects the
     * entry; it is not a quality level and carries no ordering of quality.
     */
    public static final int stream_highest_quality = 2131296598;
    public static final int stream_music_hd_quality = 2131296599;
    public static final int stream_music_quality_cellular = 2131296600;
    public static final int stream_music_quality_never = 2131296601;
    public static final int stream_music_quality_wifi = 2131296602;
    public static final int subtitle_downloaded = 2131296603;
    public static final int subtitle_none = 2131296604;
    public static final int subtitles = 2131296605;
    public static final int subtitles_languages = 2131296606;
    public static final int text = 2131296607;
    public static final int this_playlist_is_empty = 2131296608;
    public static final int this_selection = 2131296609;
    public static final int title_movies = 2131296610;
    public static final int title_music = 2131296611;
    public static final int title_photos = 2131296612;
    public static final int title_tvshow = 2131296613;
    public static final int tos_privacy = 2131296614;
    public static final int trailer = 2131296615;
    public static final int trailers = 2131296616;
    public static final int update_available = 2131296617;
    public static final int version = 2131296618;
    public static final int video = 2131296619;
    public static final int video_error_media_load_timeout = 2131296620;
    public static final int video_error_server_unaccessible = 2131296621;
    public static final int video_error_unknown_error = 2131296622;
    public static final int view_all = 2131296623;
    public static final int watch_anywhere = 2131296624;
    public static final int watch_listen_share = 2131296625;
    public static final int watched = 2131296626;
    public static final int watching = 2131296627;
    public static final int welcome = 2131296628;
    /**
     * Like every field here it holds only an integer (2131296629). Any address text belongs to the
     * looked-up entry and is not present in this class.
     */
    public static final int www_streamnation_com = 2131296629;
    /**
     * yes = 2131296630 and you = 2131296631 end the alphabetical app run. The numbering then
     * carries on without a break into com_facebook_choose_friends = 2131296632.
     */
    public static final int yes = 2131296630;
    public static final int you = 2131296631;
    /**
     * The com_facebook_ group has 26 constants, 2131296632 through 2131296657. A second small set,
     * com_facebook_like_button_liked and the two after it (2131296735–2131296737), sits in a
     * different run.
     */
    public static final int com_facebook_choose_friends = 2131296632;
    public static final int com_facebook_dialogloginactivity_ok_button = 2131296633;
    public static final int com_facebook_image_download_unknown_error = 2131296634;
    public static final int com_facebook_internet_permission_error_message = 2131296635;
    public static final int com_facebook_internet_permission_error_title = 2131296636;
    public static final int com_facebook_loading = 2131296637;
    public static final int com_facebook_loginview_cancel_action = 2131296638;
    public static final int com_facebook_loginview_log_in_button = 2131296639;
    public static final int com_facebook_loginview_log_out_action = 2131296640;
    public static final int com_facebook_loginview_log_out_button = 2131296641;
    public static final int com_facebook_loginview_logged_in_as = 2131296642;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131296643;
    public static final int com_facebook_logo_content_description = 2131296644;
    public static final int com_facebook_nearby = 2131296645;
    public static final int com_facebook_picker_done_button_text = 2131296646;
    public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131296647;
    public static final int com_facebook_placepicker_subtitle_format = 2131296648;
    public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131296649;
    public static final int com_facebook_requesterror_password_changed = 2131296650;
    public static final int com_facebook_requesterror_permissions = 2131296651;
    public static final int com_facebook_requesterror_reconnect = 2131296652;
    public static final int com_facebook_requesterror_relogin = 2131296653;
    public static final int com_facebook_requesterror_web_login = 2131296654;
    public static final int com_facebook_usersettingsfragment_log_in_button = 2131296655;
    public static final int com_facebook_usersettingsfragment_logged_in = 2131296656;
    public static final int com_facebook_usersettingsfragment_not_logged_in = 2131296657;
    /**
     * The com_mixpanel_android_ group has eleven constants, 2131296658 through 2131296668. Its
     * last member is the top of the long run that began at about. The next value, 2131296669,
     * belongs to api_albums_url.
     */
    public static final int com_mixpanel_android_close = 2131296658;
    public static final int com_mixpanel_android_done = 2131296659;
    public static final int com_mixpanel_android_exit = 2131296660;
    public static final int com_mixpanel_android_logo = 2131296661;
    public static final int com_mixpanel_android_next = 2131296662;
    public static final int com_mixpanel_android_no_thanks = 2131296663;
    public static final int com_mixpanel_android_notification_image = 2131296664;
    public static final int com_mixpanel_android_previous = 2131296665;
    public static final int com_mixpanel_android_sure = 2131296666;
    public static final int com_mixpanel_android_survey_prompt_dialog_message = 2131296667;
    public static final int com_mixpanel_android_survey_prompt_dialog_title = 2131296668;
    /**
     * The numbers drop back here, from 2131296668 on the previous field to 2131296275. From this
     * field down to status_bar_notification_info_overflow, values climb by one, so 66 constants
     * fill 2131296275 through 2131296340, right after the abc_ run.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131296275;
    public static final int common_android_wear_update_text = 2131296276;
    public static final int common_android_wear_update_title = 2131296277;
    public static final int common_google_play_services_api_unavailable_text = 2131296278;
    public static final int common_google_play_services_enable_button = 2131296279;
    public static final int common_google_play_services_enable_text = 2131296280;
    public static final int common_google_play_services_enable_title = 2131296281;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131296282;
    public static final int common_google_play_services_install_button = 2131296283;
    public static final int common_google_play_services_install_text_phone = 2131296284;
    public static final int common_google_play_services_install_text_tablet = 2131296285;
    public static final int common_google_play_services_install_title = 2131296286;
    public static final int common_google_play_services_invalid_account_text = 2131296287;
    public static final int common_google_play_services_invalid_account_title = 2131296288;
    public static final int common_google_play_services_needs_enabling_title = 2131296289;
    public static final int common_google_play_services_network_error_text = 2131296290;
    public static final int common_google_play_services_network_error_title = 2131296291;
    public static final int common_google_play_services_notification_needs_update_title = 2131296292;
    public static final int common_google_play_services_notification_ticker = 2131296293;
    public static final int common_google_play_services_sign_in_failed_text = 2131296294;
    public static final int common_google_play_services_sign_in_failed_title = 2131296295;
    public static final int common_google_play_services_unknown_issue = 2131296296;
    public static final int common_google_play_services_unsupported_text = 2131296297;
    public static final int common_google_play_services_unsupported_title = 2131296298;
    public static final int common_google_play_services_update_button = 2131296299;
    public static final int common_google_play_services_update_text = 2131296300;
    public static final int common_google_play_services_update_title = 2131296301;
    public static final int common_google_play_services_updating_text = 2131296302;
    public static final int common_google_play_services_updating_title = 2131296303;
    public static final int common_open_on_phone = 2131296304;
    /**
     * The lb_ playback and search constants run from 2131296305 to 2131296332, 28 in all. Enable
     * and disable variants are adjacent values, e.g. lb_playback_controls_shuffle_disable =
     * 2131296321 and lb_playback_controls_shuffle_enable = 2131296322.
     */
    public static final int lb_control_display_fast_forward_multiplier = 2131296305;
    public static final int lb_control_display_rewind_multiplier = 2131296306;
    public static final int lb_playback_controls_closed_captioning_disable = 2131296307;
    public static final int lb_playback_controls_closed_captioning_enable = 2131296308;
    public static final int lb_playback_controls_fast_forward = 2131296309;
    public static final int lb_playback_controls_fast_forward_multiplier = 2131296310;
    public static final int lb_playback_controls_high_quality_disable = 2131296311;
    public static final int lb_playback_controls_high_quality_enable = 2131296312;
    public static final int lb_playback_controls_more_actions = 2131296313;
    public static final int lb_playback_controls_pause = 2131296314;
    public static final int lb_playback_controls_play = 2131296315;
    public static final int lb_playback_controls_repeat_all = 2131296316;
    public static final int lb_playback_controls_repeat_none = 2131296317;
    public static final int lb_playback_controls_repeat_one = 2131296318;
    public static final int lb_playback_controls_rewind = 2131296319;
    public static final int lb_playback_controls_rewind_multiplier = 2131296320;
    public static final int lb_playback_controls_shuffle_disable = 2131296321;
    public static final int lb_playback_controls_shuffle_enable = 2131296322;
    public static final int lb_playback_controls_skip_next = 2131296323;
    public static final int lb_playback_controls_skip_previous = 2131296324;
    public static final int lb_playback_controls_thumb_down = 2131296325;
    public static final int lb_playback_controls_thumb_down_outline = 2131296326;
    public static final int lb_playback_controls_thumb_up = 2131296327;
    public static final int lb_playback_controls_thumb_up_outline = 2131296328;
    public static final int lb_search_bar_hint = 2131296329;
    public static final int lb_search_bar_hint_speech = 2131296330;
    public static final int lb_search_bar_hint_with_title = 2131296331;
    public static final int lb_search_bar_hint_with_title_speech = 2131296332;
    /**
     * The six mr_ constants take 2131296333 through 2131296338, and orb_search_action and
     * status_bar_notification_info_overflow take 2131296339 and 2131296340. That closes the low
     * run just below StreamNation. A separate mr_ set (mr_media_route_controller_pause through
     * mr_media_route_controller_stop) lives at 2131296904–2131296907.
     */
    public static final int mr_media_route_button_content_description = 2131296333;
    public static final int mr_media_route_chooser_searching = 2131296334;
    public static final int mr_media_route_chooser_title = 2131296335;
    public static final int mr_media_route_controller_disconnect = 2131296336;
    public static final int mr_system_route_name = 2131296337;
    public static final int mr_user_route_category_name = 2131296338;
    public static final int orb_search_action = 2131296339;
    public static final int status_bar_notification_info_overflow = 2131296340;
    /**
     * The last run starts here and climbs by one to the highest value, 2131296941. The api_ fields
     * are 37 constants, 2131296669 through 2131296705. Fields ending in _url and _param are still
     * just integers; any URL or parameter text comes from the looked-up entry.
     */
    public static final int api_albums_url = 2131296669;
    public static final int api_artists_url = 2131296670;
    public static final int api_auth_url = 2131296671;
    public static final int api_collection_url = 2131296672;
    public static final int api_content_url = 2131296673;
    public static final int api_episodes_url = 2131296674;
    public static final int api_forgot_pass_url = 2131296675;
    public static final int api_friends_url = 2131296676;
    public static final int api_grant_type_param = 2131296677;
    public static final int api_grant_type_value = 2131296678;
    public static final int api_lib_url = 2131296679;
    public static final int api_movie_autocomplete_url = 2131296680;
    public static final int api_movies_url = 2131296681;
    public static final int api_notif_faye_environment = 2131296682;
    public static final int api_notif_faye_url = 2131296683;
    public static final int api_oauth_url = 2131296684;
    public static final int api_order_param = 2131296685;
    public static final int api_page_param = 2131296686;
    public static final int api_parent_id_param = 2131296687;
    public static final int api_per_page_param = 2131296688;
    public static final int api_photostream_url = 2131296689;
    public static final int api_playlists_url = 2131296690;
    public static final int api_show_autocomplete_url = 2131296691;
    public static final int api_sort_by_param = 2131296692;
    public static final int api_sources_url = 2131296693;
    public static final int api_status_url = 2131296694;
    public static final int api_subtitles_url = 2131296695;
    public static final int api_title_param = 2131296696;
    public static final int api_track_autocomplete_url = 2131296697;
    public static final int api_tracks_url = 2131296698;
    public static final int api_tvshows_url = 2131296699;
    public static final int api_user_me_url = 2131296700;
    public static final int api_user_url = 2131296701;
    /**
     * Four api_version_ constants, 2131296702 through 2131296705. The version numbers appear only
     * in the names; the ints do not encode them, so comparing two of these values says nothing
     * about which version is newer.
     */
    public static final int api_version_1_1 = 2131296702;
    public static final int api_version_2_0 = 2131296703;
    public static final int api_version_2_1 = 2131296704;
    public static final int api_version_2_2 = 2131296705;
    public static final int auth_google_play_services_client_facebook_display_name = 2131296706;
    public static final int auth_google_play_services_client_google_display_name = 2131296707;
    /**
     * The second autocomplete_ group, four constants from 2131296708 to 2131296711. They are not
     * next to the autocomplete_ fields near the top of the list, so code that gathers every
     * autocomplete_ entry has to name all ten fields.
     */
    public static final int autocomplete_albums = 2131296708;
    public static final int autocomplete_artists = 2131296709;
    public static final int autocomplete_playlists = 2131296710;
    public static final int autocomplete_songs = 2131296711;
    /**
     * Six caption_ constants, 2131296712 through 2131296717. caption_no_audio_tracks,
     * caption_no_text_tracks and caption_no_tracks_available are separate entries, and the caller
     * picks the right one for the case.
     */
    public static final int caption = 2131296712;
    public static final int caption_audio = 2131296713;
    public static final int caption_no_audio_tracks = 2131296714;
    public static final int caption_no_text_tracks = 2131296715;
    public static final int caption_no_tracks_available = 2131296716;
    public static final int caption_subtitles = 2131296717;
    public static final int cast_notification_connected_message = 2131296718;
    public static final int cast_notification_connecting_message = 2131296719;
    public static final int cast_notification_disconnect = 2131296720;
    public static final int casting_to_device = 2131296721;
    /**
     * The eight ccl_key_ fields, 2131296722 through 2131296729, are named like preference keys,
     * but each is only an int identifier. Whatever key string is used has to be read through the
     * lookup, not taken from the field's value.
     */
    public static final int ccl_key_caption_background_color = 2131296722;
    public static final int ccl_key_caption_background_opacity = 2131296723;
    public static final int ccl_key_caption_edge_type = 2131296724;
    public static final int ccl_key_caption_enabled = 2131296725;
    public static final int ccl_key_caption_font_family = 2131296726;
    public static final int ccl_key_caption_font_scale = 2131296727;
    public static final int ccl_key_caption_text_color = 2131296728;
    public static final int ccl_key_caption_text_opacity = 2131296729;
    public static final int ccl_version = 2131296730;
    public static final int chromecast_id = 2131296731;
    /**
     * client_id (2131296732) and client_secret (2131296733) hold only integer identifiers. The
     * class contains no credential text, so no credential value can be read from these fields
     * directly.
     */
    public static final int client_id = 2131296732;
    public static final int client_secret = 2131296733;
    public static final int com_crashlytics_android_build_id = 2131296734;
    public static final int com_facebook_like_button_liked = 2131296735;
    public static final int com_facebook_like_button_not_liked = 2131296736;
    public static final int com_facebook_tooltip_default = 2131296737;
    public static final int common_signin_button_text = 2131296738;
    public static final int common_signin_button_text_long = 2131296739;
    public static final int cpb_default_rotation_speed = 2131296740;
    public static final int cpb_default_sweep_speed = 2131296741;
    public static final int disconnect = 2131296742;
    /**
     * The second failed_ group runs from failed_authorization_timeout = 2131296743 to
     * failed_unknown = 2131296755. It does not overlap the earlier failed_ group at
     * 2131296439–2131296449, so a range check on one group would miss the other.
     */
    public static final int failed_authorization_timeout = 2131296743;
    public static final int failed_load = 2131296744;
    public static final int failed_no_connection = 2131296745;
    public static final int failed_no_connection_short = 2131296746;
    public static final int failed_no_connection_trans = 2131296747;
    public static final int failed_perform_action = 2131296748;
    public static final int failed_receiver_player_error = 2131296749;
    public static final int failed_seek = 2131296750;
    public static final int failed_setting_volume = 2131296751;
    public static final int failed_status_request = 2131296752;
    public static final int failed_to_set_track_style = 2131296753;
    public static final int failed_to_stop = 2131296754;
    public static final int failed_unknown = 2131296755;
    /**
     * Six fields_ constants, 2131296756 through 2131296761. fields_movie (2131296759) and
     * fields_movies (2131296760) are two separate entries, so picking one gives only that entry.
     */
    public static final int fields_albums = 2131296756;
    public static final int fields_artists = 2131296757;
    public static final int fields_me = 2131296758;
    public static final int fields_movie = 2131296759;
    public static final int fields_movies = 2131296760;
    public static final int fields_tvshows = 2131296761;
    public static final int font_main_name = 2131296762;
    /**
     * The icon_ group is the largest block with one prefix: 132 constants from icon_accepted =
     * 2131296763 to icon_watchlater_yes = 2131296894, each one above the previous, and on/off
     * variants such as icon_chromecast_off (2131296777) and icon_chromecast_on (2131296778) are
     * adjacent.
     */
    public static final int icon_accepted = 2131296763;
    public static final int icon_add = 2131296764;
    public static final int icon_airplay_off = 2131296765;
    public static final int icon_airplay_on = 2131296766;
    public static final int icon_back = 2131296767;
    public static final int icon_back_android = 2131296768;
    public static final int icon_beta = 2131296769;
    public static final int icon_borrow = 2131296770;
    public static final int icon_categories = 2131296771;
    public static final int icon_category_add = 2131296772;
    public static final int icon_category_additem = 2131296773;
    public static final int icon_category_new = 2131296774;
    public static final int icon_category_remove = 2131296775;
    public static final int icon_checkmark = 2131296776;
    public static final int icon_chromecast_off = 2131296777;
    public static final int icon_chromecast_on = 2131296778;
    public static final int icon_close = 2131296779;
    public static final int icon_delete = 2131296780;
    public static final int icon_documents = 2131296781;
    public static final int icon_download = 2131296782;
    public static final int icon_downloaded = 2131296783;
    public static final int icon_drive = 2131296784;
    public static final int icon_dropdown = 2131296785;
    public static final int icon_edit = 2131296786;
    public static final int icon_error = 2131296787;
    public static final int icon_facebook = 2131296788;
    public static final int icon_fastforward = 2131296789;
    public static final int icon_filter = 2131296790;
    public static final int icon_folder = 2131296791;
    public static final int icon_friends = 2131296792;
    public static final int icon_fullscreen = 2131296793;
    public static final int icon_fullscreenon = 2131296794;
    public static final int icon_help = 2131296795;
    public static final int icon_hex = 2131296796;
    public static final int icon_hide = 2131296797;
    public static final int icon_home = 2131296798;
    public static final int icon_import = 2131296799;
    public static final int icon_info = 2131296800;
    public static final int icon_like = 2131296801;
    public static final int icon_liked = 2131296802;
    public static final int icon_maximize = 2131296803;
    public static final int icon_messages = 2131296804;
    public static final int icon_minimize = 2131296805;
    public static final int icon_more = 2131296806;
    public static final int icon_movies = 2131296807;
    public static final int icon_mp4 = 2131296808;
    public static final int icon_mp4on = 2131296809;
    public static final int icon_music = 2131296810;
    public static final int icon_newuser = 2131296811;
    public static final int icon_next = 2131296812;
    public static final int icon_nextalt = 2131296813;
    public static final int icon_notifications = 2131296814;
    public static final int icon_oldlogo = 2131296815;
    public static final int icon_onboarding_android = 2131296816;
    public static final int icon_onboarding_download = 2131296817;
    public static final int icon_onboarding_friends = 2131296818;
    public static final int icon_onboarding_import = 2131296819;
    public static final int icon_onboarding_ios = 2131296820;
    public static final int icon_onboarding_mobile = 2131296821;
    public static final int icon_onboarding_share = 2131296822;
    public static final int icon_options_android = 2131296823;
    public static final int icon_order = 2131296824;
    public static final int icon_pause = 2131296825;
    public static final int icon_photos = 2131296826;
    public static final int icon_picturelife = 2131296827;
    public static final int icon_play = 2131296828;
    public static final int icon_playfill = 2131296829;
    /**
     * icon_playing01 through icon_playing12 are consecutive, so frame k has the value 2131296829 +
     * k. For example icon_playing05 = 2131296829 + 5 = 2131296834. icon_playing_paused follows at
     * 2131296842. Nothing in the class enforces this spacing, so it holds only while the values
     * stay as written.
     */
    public static final int icon_playing01 = 2131296830;
    public static final int icon_playing02 = 2131296831;
    public static final int icon_playing03 = 2131296832;
    public static final int icon_playing04 = 2131296833;
    public static final int icon_playing05 = 2131296834;
    public static final int icon_playing06 = 2131296835;
    public static final int icon_playing07 = 2131296836;
    public static final int icon_playing08 = 2131296837;
    public static final int icon_playing09 = 2131296838;
    public static final int icon_playing10 = 2131296839;
    public static final int icon_playing11 = 2131296840;
    public static final int icon_playing12 = 2131296841;
    public static final int icon_playing_paused = 2131296842;
    public static final int icon_previous = 2131296843;
    public static final int icon_previousalt = 2131296844;
    public static final int icon_recover = 2131296845;
    public static final int icon_refresh = 2131296846;
    public static final int icon_remove = 2131296847;
    public static final int icon_repearall = 2131296848;
    public static final int icon_repeat = 2131296849;
    public static final int icon_repeatonce = 2131296850;
    public static final int icon_revert = 2131296851;
    public static final int icon_rewind = 2131296852;
    public static final int icon_search = 2131296853;
    public static final int icon_searchclear = 2131296854;
    public static final int icon_select = 2131296855;
    public static final int icon_series = 2131296856;
    public static final int icon_settings = 2131296857;
    public static final int icon_share = 2131296858;
    public static final int icon_share_photo = 2131296859;
    public static final int icon_shared = 2131296860;
    public static final int icon_show = 2131296861;
    public static final int icon_shuffle = 2131296862;
    public static final int icon_shuffleon = 2131296863;
    public static final int icon_signout = 2131296864;
    public static final int icon_star = 2131296865;
    public static final int icon_startover = 2131296866;
    public static final int icon_streamnation = 2131296867;
    public static final int icon_streamnation_old = 2131296868;
    public static final int icon_subscriptions = 2131296869;
    public static final int icon_subtitles = 2131296870;
    public static final int icon_subtitleson = 2131296871;
    public static final int icon_tag = 2131296872;
    public static final int icon_thumb_castcrew = 2131296873;
    public static final int icon_thumb_file = 2131296874;
    public static final int icon_thumb_folder = 2131296875;
    public static final int icon_thumb_genre = 2131296876;
    public static final int icon_thumb_music = 2131296877;
    public static final int icon_thumb_user = 2131296878;
    public static final int icon_time = 2131296879;
    public static final int icon_transfers = 2131296880;
    public static final int icon_video = 2131296881;
    public static final int icon_videosettings = 2131296882;
    public static final int icon_viewlist = 2131296883;
    public static final int icon_viewsmalltiles = 2131296884;
    public static final int icon_viewtiles = 2131296885;
    /**
     * icon_volume0 through icon_volume4 follow the same pattern, level k at 2131296886 + k. So
     * icon_volume3 = 2131296889, and icon_watch continues at 2131296891.
     */
    public static final int icon_volume0 = 2131296886;
    public static final int icon_volume1 = 2131296887;
    public static final int icon_volume2 = 2131296888;
    public static final int icon_volume3 = 2131296889;
    public static final int icon_volume4 = 2131296890;
    public static final int icon_watch = 2131296891;
    public static final int icon_watched = 2131296892;
    public static final int icon_watchlater_no = 2131296893;
    public static final int icon_watchlater_yes = 2131296894;
    public static final int info_na = 2131296895;
    /**
     * Four lb_guidedactions_ constants, 2131296896 through 2131296899. They belong to this high
     * run, not to the lb_ playback block at 2131296305–2131296332, so the lb_ names are split
     * across two ranges.
     */
    public static final int lb_guidedactions_item_disabled_chevron_alpha = 2131296896;
    public static final int lb_guidedactions_item_enabled_chevron_alpha = 2131296897;
    public static final int lb_guidedactions_item_unselected_description_text_alpha = 2131296898;
    public static final int lb_guidedactions_item_unselected_text_alpha = 2131296899;
    public static final int live = 2131296900;
    public static final int loading = 2131296901;
    public static final int media_route_menu_title = 2131296902;
    /**
     * mixpanel_token holds the integer 2131296903 and nothing else. Any token text comes from the
     * looked-up entry, not from this field.
     */
    public static final int mixpanel_token = 2131296903;
    public static final int mr_media_route_controller_pause = 2131296904;
    public static final int mr_media_route_controller_play = 2131296905;
    public static final int mr_media_route_controller_settings_description = 2131296906;
    public static final int mr_media_route_controller_stop = 2131296907;
    public static final int no_media_info = 2131296908;
    public static final int none = 2131296909;
    public static final int not_enought_space_available = 2131296910;
    public static final int params_cover_movie_gallery = 2131296911;
    public static final int pause = 2131296912;
    public static final int pick_tracks = 2131296913;
    /**
     * The prefs_caption_ group has 18 constants, 2131296914 through 2131296931. Most titles are
     * directly followed by their _value_default, e.g. background color 2131296914 and 2131296915.
     * But prefs_caption_disabled (2131296918) and the edge color title with no default
     * (2131296919) break that pattern, so a default cannot be found by adding one to a title.
     */
    public static final int prefs_caption_background_color_title = 2131296914;
    public static final int prefs_caption_background_color_value_default = 2131296915;
    public static final int prefs_caption_background_opacity_title = 2131296916;
    public static final int prefs_caption_background_opacity_value_default = 2131296917;
    public static final int prefs_caption_disabled = 2131296918;
    public static final int prefs_caption_edge_color_title = 2131296919;
    public static final int prefs_caption_edge_type_title = 2131296920;
    public static final int prefs_caption_edge_type_value_default = 2131296921;
    public static final int prefs_caption_enabled = 2131296922;
    public static final int prefs_caption_enabled_title = 2131296923;
    public static final int prefs_caption_font_family_title = 2131296924;
    public static final int prefs_caption_font_family_value_default = 2131296925;
    public static final int prefs_caption_font_scale_title = 2131296926;
    public static final int prefs_caption_font_scale_value_default = 2131296927;
    public static final int prefs_caption_text_color_title = 2131296928;
    public static final int prefs_caption_text_color_value_default = 2131296929;
    public static final int prefs_caption_text_opacity_title = 2131296930;
    public static final int prefs_caption_text_opacity_value_default = 2131296931;
    /**
     * search_empty (2131296932) and search_music_empty (2131296934) sit in the high run, while
     * search_movies_empty (2131296578) and search_series_empty (2131296579) are in the earlier
     * run. Empty-search entries for different media therefore have no common offset.
     */
    public static final int search_empty = 2131296932;
    public static final int search_music = 2131296933;
    public static final int search_music_empty = 2131296934;
    public static final int session_reconnection_attempt = 2131296935;
    /**
     * text_maintenance (2131296936) and title_maintenance (2131296937) are a separate text and
     * title pair. A caller that shows both must read each one.
     */
    public static final int text_maintenance = 2131296936;
    public static final int title_maintenance = 2131296937;
    public static final int txt_dialog_download_error = 2131296938;
    public static final int txt_dialog_subtitle_download = 2131296939;
    public static final int txt_dialog_subtitle_download_finished = 2131296940;
    /**
     * The highest value in the class, 2131296941. With every integer from 2131296256 up to here
     * already taken, a new constant must use a value outside that range, such as 2131296942, to
     * stay distinct. A switch over these constants would not compile with a duplicate case value.
     */
    public static final int txt_dialog_subtitle_mx = 2131296941;

    /**
     * The public no-argument constructor has an empty body. An instance holds no fields of its
     * own, so creating one gives nothing beyond what the static fields already provide.
     */
    public R$string() {
    }
}
