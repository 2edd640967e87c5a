package com.jalvibex.library.CyJMath;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_in2=0x7f040001;
    }
    public static final class array {
        public static final int Constellations=0x7f070000;
        public static final int SatelliteOrbits=0x7f070001;
        public static final int Satellites=0x7f070002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background_color=0x7f050000;
        public static final int hairs_color=0x7f050002;
        public static final int horizon_ground_from=0x7f050011;
        public static final int horizon_ground_from0=0x7f05000f;
        public static final int horizon_ground_to=0x7f050012;
        public static final int horizon_ground_to0=0x7f050010;
        public static final int horizon_sky_0=0x7f05000b;
        public static final int horizon_sky_15=0x7f05000c;
        public static final int horizon_sky_40=0x7f05000d;
        public static final int horizon_sky_90=0x7f05000e;
        public static final int horizon_sky_from=0x7f050009;
        public static final int horizon_sky_to=0x7f05000a;
        public static final int inner_border=0x7f050008;
        public static final int inner_border_one=0x7f050006;
        public static final int inner_border_two=0x7f050007;
        public static final int marker_color=0x7f050001;
        public static final int outer_border=0x7f050005;
        public static final int shadow_color=0x7f050004;
        public static final int text_background_color=0x7f050016;
        public static final int text_color=0x7f050003;
        public static final int track_future_color=0x7f050013;
        public static final int track_past_color=0x7f050014;
        public static final int track_shadow_color=0x7f050015;
    }
    public static final class drawable {
        public static final int arrow_down=0x7f020000;
        public static final int arrow_left=0x7f020001;
        public static final int arrow_right=0x7f020002;
        public static final int arrow_up=0x7f020003;
        public static final int cyblip9patch=0x7f020004;
        public static final int cydialog48_9=0x7f020005;
        public static final int cyicon72_9=0x7f020006;
        public static final int cystatus48_9=0x7f020007;
        public static final int earthmap1k=0x7f020008;
        public static final int earthmap_east=0x7f020009;
        public static final int earthmap_west=0x7f02000a;
        public static final int earthmap_x2=0x7f02000b;
        public static final int gps_splash=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int splash=0x7f02000e;
        public static final int tab_finder_icon=0x7f02000f;
        public static final int tab_ground_icon=0x7f020010;
        public static final int tab_sky_icon=0x7f020011;
    }
    public static final class id {
        public static final int DomeView01=0x7f080008;
        public static final int GroundScroll=0x7f08000c;
        public static final int GroundView01=0x7f08000d;
        public static final int RadioButton01=0x7f080011;
        public static final int RadioButton02=0x7f080012;
        public static final int RadioButton03=0x7f080013;
        public static final int RadioButton04=0x7f080014;
        public static final int RadioGroup01=0x7f080010;
        public static final int ScrollView01=0x7f08000e;
        public static final int ScrollView02=0x7f08000f;
        public static final int SplashDescription=0x7f080017;
        public static final int SplashImage=0x7f080015;
        public static final int SplashTitle=0x7f080016;
        public static final int SplashVersion=0x7f080018;
        public static final int finderView=0x7f08000b;
        public static final int location=0x7f080001;
        public static final int location_label=0x7f080000;
        public static final int sat_find_label=0x7f08000a;
        public static final int sat_to_find=0x7f080009;
        public static final int status_con_progress=0x7f08001b;
        public static final int status_con_text=0x7f08001a;
        public static final int status_icon=0x7f080019;
        public static final int vis_window=0x7f080002;
        public static final int visibility_banner=0x7f080006;
        public static final int visibility_label=0x7f080007;
        public static final int window_bar=0x7f080005;
        public static final int window_start=0x7f080003;
        public static final int window_stop=0x7f080004;
    }
    public static final class layout {
        public static final int about_view=0x7f030000;
        public static final int dome=0x7f030001;
        public static final int download_warning=0x7f030002;
        public static final int finder=0x7f030003;
        public static final int ground=0x7f030004;
        public static final int help_view=0x7f030005;
        public static final int main=0x7f030006;
        public static final int preferences=0x7f030007;
        public static final int sat_picker=0x7f030008;
        public static final int splash=0x7f030009;
        public static final int update_available_warning=0x7f03000a;
        public static final int update_notification=0x7f03000b;
    }
    public static final class string {
        public static final int Current=0x7f060011;
        public static final int Location=0x7f060012;
        public static final int NO=0x7f060039;
        public static final int YES=0x7f060038;
        public static final int about_co_info=0x7f06003c;
        public static final int about_co_link=0x7f06003d;
        public static final int about_title=0x7f060034;
        public static final int app_cy_name=0x7f060016;
        public static final int app_name=0x7f060009;
        public static final int app_update=0x7f060017;
        public static final int auto_config_download_summary=0x7f060021;
        public static final int auto_config_download_title=0x7f060020;
        public static final int auto_request_summary=0x7f06001d;
        public static final int auto_request_title=0x7f06001c;
        public static final int auto_tle_download_summary=0x7f06001f;
        public static final int auto_tle_download_title=0x7f06001e;
        public static final int bad_location_toast=0x7f060024;
        public static final int download_warning_info=0x7f06003b;
        public static final int download_warning_title=0x7f060036;
        public static final int hello=0x7f060013;
        public static final int help_finder=0x7f060041;
        public static final int help_ground=0x7f06003f;
        public static final int help_sky=0x7f060040;
        public static final int help_title=0x7f060035;
        public static final int help_top=0x7f06003e;
        public static final int internet_error_button_text=0x7f06000e;
        public static final int internet_error_message=0x7f06000d;
        public static final int internet_error_title=0x7f06000c;
        public static final int latitude_label=0x7f060007;
        public static final int location_label=0x7f060000;
        public static final int longitude_label=0x7f060008;
        public static final int menu_about=0x7f060031;
        public static final int menu_help=0x7f060032;
        public static final int menu_pref=0x7f06002e;
        public static final int menu_selectcon=0x7f06002d;
        public static final int menu_selectsat=0x7f06002f;
        public static final int menu_update=0x7f060030;
        public static final int no_gps_toast=0x7f060022;
        public static final int no_location_toast=0x7f060025;
        public static final int no_old_location_toast=0x7f060023;
        public static final int no_returned_config_toast=0x7f060018;
        public static final int no_returned_sats_toast=0x7f060026;
        public static final int no_sats_toast=0x7f06000f;
        public static final int old_sats_toast1=0x7f060027;
        public static final int old_sats_toast2=0x7f060028;
        public static final int pick_sat_dialog_title=0x7f060010;
        public static final int pref_auto_category=0x7f06001b;
        public static final int pref_label=0x7f06001a;
        public static final int sat_file_name=0x7f060029;
        public static final int sat_find_label=0x7f060002;
        public static final int sat_find_none_selected=0x7f060003;
        public static final int select_title=0x7f060033;
        public static final int splash_description=0x7f06000a;
        public static final int splash_version=0x7f06000b;
        public static final int tab_finder_label=0x7f06002c;
        public static final int tab_ground_label=0x7f06002a;
        public static final int tab_sky_label=0x7f06002b;
        public static final int tle_update=0x7f060015;
        public static final int tlp_server=0x7f060014;
        public static final int update_available_info=0x7f06003a;
        public static final int update_available_title=0x7f060037;
        public static final int updated_constellation_toast=0x7f060019;
        public static final int visibility_banner_no_sat_selected=0x7f060004;
        public static final int visibility_banner_no_visibility=0x7f060006;
        public static final int visibility_banner_sat_always_in_view=0x7f060005;
        public static final int visibility_label=0x7f060001;
    }
}
