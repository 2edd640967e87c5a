package com.jalvibex.library.SatFinderObjects;

public final class R {
    public static final class anim {
        public static final int fade_in = 2130968576;
        public static final int fade_in2 = 2130968577;
    }
    public static final class array {
        public static final int Constellations = 2131165184;
        public static final int SatelliteOrbits = 2131165185;
        public static final int Satellites = 2131165186;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background_color = 2131034112;
        public static final int hairs_color = 2131034114;
        public static final int horizon_ground_from = 2131034129;
        public static final int horizon_ground_from0 = 2131034127;
        public static final int horizon_ground_to = 2131034130;
        public static final int horizon_ground_to0 = 2131034128;
        public static final int horizon_sky_0 = 2131034123;
        public static final int horizon_sky_15 = 2131034124;
        public static final int horizon_sky_40 = 2131034125;
        public static final int horizon_sky_90 = 2131034126;
        public static final int horizon_sky_from = 2131034121;
        public static final int horizon_sky_to = 2131034122;
        public static final int inner_border = 2131034120;
        public static final int inner_border_one = 2131034118;
        public static final int inner_border_two = 2131034119;
        public static final int marker_color = 2131034113;
        public static final int outer_border = 2131034117;
        public static final int shadow_color = 2131034116;
        public static final int text_background_color = 2131034134;
        public static final int text_color = 2131034115;
        public static final int track_future_color = 2131034131;
        public static final int track_past_color = 2131034132;
        public static final int track_shadow_color = 2131034133;
    }
    public static final class drawable {
        public static final int arrow_down = 2130837504;
        public static final int arrow_left = 2130837505;
        public static final int arrow_right = 2130837506;
        public static final int arrow_up = 2130837507;
        public static final int cyblip9patch = 2130837508;
        public static final int cydialog48_9 = 2130837509;
        public static final int cyicon72_9 = 2130837510;
        public static final int cystatus48_9 = 2130837511;
        public static final int earthmap1k = 2130837512;
        public static final int earthmap_east = 2130837513;
        public static final int earthmap_west = 2130837514;
        public static final int earthmap_x2 = 2130837515;
        public static final int gps_splash = 2130837516;
        public static final int icon = 2130837517;
        public static final int splash = 2130837518;
        public static final int tab_finder_icon = 2130837519;
        public static final int tab_ground_icon = 2130837520;
        public static final int tab_sky_icon = 2130837521;
    }
    public static final class id {
        public static final int DomeView01 = 2131230728;
        public static final int GroundScroll = 2131230732;
        public static final int GroundView01 = 2131230733;
        public static final int RadioButton01 = 2131230737;
        public static final int RadioButton02 = 2131230738;
        public static final int RadioButton03 = 2131230739;
        public static final int RadioButton04 = 2131230740;
        public static final int RadioGroup01 = 2131230736;
        public static final int ScrollView01 = 2131230734;
        public static final int ScrollView02 = 2131230735;
        public static final int SplashDescription = 2131230743;
        public static final int SplashImage = 2131230741;
        public static final int SplashTitle = 2131230742;
        public static final int SplashVersion = 2131230744;
        public static final int finderView = 2131230731;
        public static final int location = 2131230721;
        public static final int location_label = 2131230720;
        public static final int sat_find_label = 2131230730;
        public static final int sat_to_find = 2131230729;
        public static final int status_con_progress = 2131230747;
        public static final int status_con_text = 2131230746;
        public static final int status_icon = 2131230745;
        public static final int vis_window = 2131230722;
        public static final int visibility_banner = 2131230726;
        public static final int visibility_label = 2131230727;
        public static final int window_bar = 2131230725;
        public static final int window_start = 2131230723;
        public static final int window_stop = 2131230724;
    }
    public static final class layout {
        public static final int about_view = 2130903040;
        public static final int dome = 2130903041;
        public static final int download_warning = 2130903042;
        public static final int finder = 2130903043;
        public static final int ground = 2130903044;
        public static final int help_view = 2130903045;
        public static final int main = 2130903046;
        public static final int preferences = 2130903047;
        public static final int sat_picker = 2130903048;
        public static final int splash = 2130903049;
        public static final int update_available_warning = 2130903050;
        public static final int update_notification = 2130903051;
    }
    public static final class string {
        public static final int Current = 2131099665;
        public static final int Location = 2131099666;
        public static final int NO = 2131099705;
        public static final int YES = 2131099704;
        public static final int about_co_info = 2131099708;
        public static final int about_co_link = 2131099709;
        public static final int about_title = 2131099700;
        public static final int app_cy_name = 2131099670;
        public static final int app_name = 2131099657;
        public static final int app_update = 2131099671;
        public static final int auto_config_download_summary = 2131099681;
        public static final int auto_config_download_title = 2131099680;
        public static final int auto_request_summary = 2131099677;
        public static final int auto_request_title = 2131099676;
        public static final int auto_tle_download_summary = 2131099679;
        public static final int auto_tle_download_title = 2131099678;
        public static final int bad_location_toast = 2131099684;
        public static final int download_warning_info = 2131099707;
        public static final int download_warning_title = 2131099702;
        public static final int hello = 2131099667;
        public static final int help_finder = 2131099713;
        public static final int help_ground = 2131099711;
        public static final int help_sky = 2131099712;
        public static final int help_title = 2131099701;
        public static final int help_top = 2131099710;
        public static final int internet_error_button_text = 2131099662;
        public static final int internet_error_message = 2131099661;
        public static final int internet_error_title = 2131099660;
        public static final int latitude_label = 2131099655;
        public static final int location_label = 2131099648;
        public static final int longitude_label = 2131099656;
        public static final int menu_about = 2131099697;
        public static final int menu_help = 2131099698;
        public static final int menu_pref = 2131099694;
        public static final int menu_selectcon = 2131099693;
        public static final int menu_selectsat = 2131099695;
        public static final int menu_update = 2131099696;
        public static final int no_gps_toast = 2131099682;
        public static final int no_location_toast = 2131099685;
        public static final int no_old_location_toast = 2131099683;
        public static final int no_returned_config_toast = 2131099672;
        public static final int no_returned_sats_toast = 2131099686;
        public static final int no_sats_toast = 2131099663;
        public static final int old_sats_toast1 = 2131099687;
        public static final int old_sats_toast2 = 2131099688;
        public static final int pick_sat_dialog_title = 2131099664;
        public static final int pref_auto_category = 2131099675;
        public static final int pref_label = 2131099674;
        public static final int sat_file_name = 2131099689;
        public static final int sat_find_label = 2131099650;
        public static final int sat_find_none_selected = 2131099651;
        public static final int select_title = 2131099699;
        public static final int splash_description = 2131099658;
        public static final int splash_version = 2131099659;
        public static final int tab_finder_label = 2131099692;
        public static final int tab_ground_label = 2131099690;
        public static final int tab_sky_label = 2131099691;
        public static final int tle_update = 2131099669;
        public static final int tlp_server = 2131099668;
        public static final int update_available_info = 2131099706;
        public static final int update_available_title = 2131099703;
        public static final int updated_constellation_toast = 2131099673;
        public static final int visibility_banner_no_sat_selected = 2131099652;
        public static final int visibility_banner_no_visibility = 2131099654;
        public static final int visibility_banner_sat_always_in_view = 2131099653;
        public static final int visibility_label = 2131099649;
    }
}
