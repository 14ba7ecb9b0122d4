package com.evtavia.ifinder;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int mapType=0x7f010003;
        public static final int uiCompass=0x7f010009;
        public static final int uiRotateGestures=0x7f01000a;
        public static final int uiScrollGestures=0x7f01000b;
        public static final int uiTiltGestures=0x7f01000c;
        public static final int uiZoomControls=0x7f01000d;
        public static final int uiZoomGestures=0x7f01000e;
        public static final int useViewLifecycle=0x7f01000f;
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f050000;
        public static final int common_signin_btn_dark_text_default=0x7f050001;
        public static final int common_signin_btn_dark_text_disabled=0x7f050002;
        public static final int common_signin_btn_dark_text_focused=0x7f050003;
        public static final int common_signin_btn_dark_text_pressed=0x7f050004;
        public static final int common_signin_btn_default_background=0x7f050005;
        public static final int common_signin_btn_light_text_default=0x7f050006;
        public static final int common_signin_btn_light_text_disabled=0x7f050007;
        public static final int common_signin_btn_light_text_focused=0x7f050008;
        public static final int common_signin_btn_light_text_pressed=0x7f050009;
        public static final int common_signin_btn_text_dark=0x7f05000a;
        public static final int common_signin_btn_text_light=0x7f05000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int about_icon=0x7f020000;
        public static final int alarm_alarm=0x7f020001;
        public static final int alarm_alarm_button=0x7f020002;
        public static final int alarm_alarm_press=0x7f020003;
        public static final int alarm_ring=0x7f020004;
        public static final int alarm_stop=0x7f020005;
        public static final int alarm_stop_button=0x7f020006;
        public static final int alarm_stop_press=0x7f020007;
        public static final int alarm_turnoff=0x7f020008;
        public static final int alarm_turnoff_button=0x7f020009;
        public static final int alarm_turnoff_press=0x7f02000a;
        public static final int alarm_turnon=0x7f02000b;
        public static final int alarm_turnon_button=0x7f02000c;
        public static final int alarm_turnon_press=0x7f02000d;
        public static final int back=0x7f02000e;
        public static final int back_black=0x7f02000f;
        public static final int camera_change=0x7f020010;
        public static final int camera_light=0x7f020011;
        public static final int camera_lightoff=0x7f020012;
        public static final int camera_recording=0x7f020013;
        public static final int camera_recording_button=0x7f020014;
        public static final int camera_recording_press=0x7f020015;
        public static final int camera_takepicture=0x7f020016;
        public static final int camera_takepicture_button=0x7f020017;
        public static final int camera_takepicture_press=0x7f020018;
        public static final int camera_trash=0x7f020019;
        public static final int common_signin_btn_icon_dark=0x7f02001a;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02001b;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f02001c;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f02001d;
        public static final int common_signin_btn_icon_disabled_light=0x7f02001e;
        public static final int common_signin_btn_icon_focus_dark=0x7f02001f;
        public static final int common_signin_btn_icon_focus_light=0x7f020020;
        public static final int common_signin_btn_icon_light=0x7f020021;
        public static final int common_signin_btn_icon_normal_dark=0x7f020022;
        public static final int common_signin_btn_icon_normal_light=0x7f020023;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020024;
        public static final int common_signin_btn_icon_pressed_light=0x7f020025;
        public static final int common_signin_btn_text_dark=0x7f020026;
        public static final int common_signin_btn_text_disabled_dark=0x7f020027;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020028;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020029;
        public static final int common_signin_btn_text_disabled_light=0x7f02002a;
        public static final int common_signin_btn_text_focus_dark=0x7f02002b;
        public static final int common_signin_btn_text_focus_light=0x7f02002c;
        public static final int common_signin_btn_text_light=0x7f02002d;
        public static final int common_signin_btn_text_normal_dark=0x7f02002e;
        public static final int common_signin_btn_text_normal_light=0x7f02002f;
        public static final int common_signin_btn_text_pressed_dark=0x7f020030;
        public static final int common_signin_btn_text_pressed_light=0x7f020031;
        public static final int default_background=0x7f020032;
        public static final int default_background_gray=0x7f020033;
        public static final int devicelist_deviceoffline=0x7f020034;
        public static final int devicelist_deviceonline=0x7f020035;
        public static final int devicelist_scan=0x7f020036;
        public static final int devicelist_scan_white=0x7f020037;
        public static final int help_01=0x7f020038;
        public static final int help_02=0x7f020039;
        public static final int help_03=0x7f02003a;
        public static final int help_04=0x7f02003b;
        public static final int help_05=0x7f02003c;
        public static final int help_new_01=0x7f02003d;
        public static final int help_new_02=0x7f02003e;
        public static final int help_new_03=0x7f02003f;
        public static final int help_new_04=0x7f020040;
        public static final int help_new_05=0x7f020041;
        public static final int home_alarm=0x7f020042;
        public static final int home_alarm_button=0x7f020043;
        public static final int home_alarm_press=0x7f020044;
        public static final int home_battery1=0x7f020045;
        public static final int home_battery2=0x7f020046;
        public static final int home_battery3=0x7f020047;
        public static final int home_battery4=0x7f020048;
        public static final int home_camera=0x7f020049;
        public static final int home_camera_button=0x7f02004a;
        public static final int home_camera_press=0x7f02004b;
        public static final int home_deviceoffline=0x7f02004c;
        public static final int home_deviceoffline_button=0x7f02004d;
        public static final int home_deviceoffline_press=0x7f02004e;
        public static final int home_deviceonline=0x7f02004f;
        public static final int home_deviceonline_button=0x7f020050;
        public static final int home_deviceonline_press=0x7f020051;
        public static final int home_help=0x7f020052;
        public static final int home_photo=0x7f020053;
        public static final int home_photo_button=0x7f020054;
        public static final int home_photo_press=0x7f020055;
        public static final int home_position=0x7f020056;
        public static final int home_position_button=0x7f020057;
        public static final int home_position_press=0x7f020058;
        public static final int home_setting=0x7f020059;
        public static final int home_top=0x7f02005a;
        public static final int home_top_1=0x7f02005b;
        public static final int home_top_2=0x7f02005c;
        public static final int home_top_3=0x7f02005d;
        public static final int home_video=0x7f02005e;
        public static final int home_video_button=0x7f02005f;
        public static final int home_video_press=0x7f020060;
        public static final int ic_launcher=0x7f020061;
        public static final int ic_plusone_medium_off_client=0x7f020062;
        public static final int ic_plusone_small_off_client=0x7f020063;
        public static final int ic_plusone_standard_off_client=0x7f020064;
        public static final int ic_plusone_tall_off_client=0x7f020065;
        public static final int location_history=0x7f020066;
        public static final int location_icon=0x7f020067;
        public static final int location_locate=0x7f020068;
        public static final int location_time=0x7f020069;
        public static final int mydevice_setting=0x7f02006a;
        public static final int setting_about=0x7f02006b;
        public static final int setting_distance=0x7f02006c;
        public static final int setting_feed=0x7f02006d;
        public static final int setting_findphone=0x7f02006e;
        public static final int setting_help=0x7f02006f;
        public static final int setting_mydevice=0x7f020070;
        public static final int setting_overlimits=0x7f020071;
        public static final int setting_ringinterval=0x7f020072;
        public static final int splash_first=0x7f020073;
        public static final int splash_second=0x7f020074;
        public static final int splash_third=0x7f020075;
    }
    public static final class id {
        public static final int action_bar=0x7f0b0005;
        public static final int action_settings=0x7f0b0037;
        public static final int background=0x7f0b001d;
        public static final int bleTable=0x7f0b0019;
        public static final int btnAlarm=0x7f0b000f;
        public static final int btnBack=0x7f0b0006;
        public static final int btnCamera=0x7f0b0024;
        public static final int btnCenter=0x7f0b0029;
        public static final int btnChangeCamera=0x7f0b0015;
        public static final int btnDevice=0x7f0b0027;
        public static final int btnFlashMode=0x7f0b0014;
        public static final int btnFooterBack=0x7f0b0030;
        public static final int btnFooterRight=0x7f0b0031;
        public static final int btnHelp=0x7f0b0020;
        public static final int btnLocation=0x7f0b0023;
        public static final int btnPhoto=0x7f0b0026;
        public static final int btnPlus=0x7f0b0007;
        public static final int btnSetting=0x7f0b0032;
        public static final int btnStop=0x7f0b0010;
        public static final int btnTakepicture=0x7f0b0017;
        public static final int btnTurnoff=0x7f0b0012;
        public static final int btnTurnon=0x7f0b0011;
        public static final int btnVideo=0x7f0b0025;
        public static final int camera_preview=0x7f0b0013;
        public static final int deviceTable=0x7f0b002a;
        public static final int distancePicker=0x7f0b002c;
        public static final int footer=0x7f0b000e;
        public static final int header=0x7f0b000d;
        public static final int helpPager=0x7f0b001c;
        public static final int helpTable=0x7f0b001b;
        public static final int homeScroll=0x7f0b001f;
        public static final int hybrid=0x7f0b0000;
        public static final int img=0x7f0b0009;
        public static final int imgBattery=0x7f0b0021;
        public static final int imgIcon=0x7f0b002f;
        public static final int lbl=0x7f0b0036;
        public static final int lblCopyright=0x7f0b000c;
        public static final int lblDescription=0x7f0b000a;
        public static final int lblDuration=0x7f0b0016;
        public static final int lblName=0x7f0b0022;
        public static final int lblStatus=0x7f0b001a;
        public static final int lblTitle=0x7f0b0008;
        public static final int lblWebsite=0x7f0b000b;
        public static final int mapView=0x7f0b0028;
        public static final int musicTable=0x7f0b0018;
        public static final int none=0x7f0b0001;
        public static final int normal=0x7f0b0002;
        public static final int progress=0x7f0b0033;
        public static final int progressBar=0x7f0b0034;
        public static final int ringIntervalPicker=0x7f0b002d;
        public static final int satellite=0x7f0b0003;
        public static final int settingTable=0x7f0b002b;
        public static final int tbtn=0x7f0b0035;
        public static final int terrain=0x7f0b0004;
        public static final int top=0x7f0b001e;
        public static final int vPager=0x7f0b002e;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f070000;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_alarm=0x7f030001;
        public static final int activity_camera=0x7f030002;
        public static final int activity_choos_alarm=0x7f030003;
        public static final int activity_device_list=0x7f030004;
        public static final int activity_help=0x7f030005;
        public static final int activity_help_detail=0x7f030006;
        public static final int activity_home=0x7f030007;
        public static final int activity_location=0x7f030008;
        public static final int activity_my_device=0x7f030009;
        public static final int activity_setting=0x7f03000a;
        public static final int activity_splash=0x7f03000b;
        public static final int device_cell=0x7f03000c;
        public static final int footer=0x7f03000d;
        public static final int header=0x7f03000e;
        public static final int music_cell=0x7f03000f;
        public static final int mydevice_cell=0x7f030010;
        public static final int picker_cell=0x7f030011;
        public static final int progress=0x7f030012;
        public static final int setting_cell=0x7f030013;
    }
    public static final class menu {
        public static final int about=0x7f0a0000;
        public static final int alarm=0x7f0a0001;
        public static final int choos_alarm=0x7f0a0002;
        public static final int device_list=0x7f0a0003;
        public static final int help=0x7f0a0004;
        public static final int help_detail=0x7f0a0005;
        public static final int home=0x7f0a0006;
        public static final int location=0x7f0a0007;
        public static final int my_device=0x7f0a0008;
        public static final int setting=0x7f0a0009;
        public static final int splash=0x7f0a000a;
    }
    public static final class raw {
        public static final int alarm_sound=0x7f040000;
        public static final int alarm_sound1=0x7f040001;
        public static final int alarm_sound2=0x7f040002;
        public static final int alarm_sound3=0x7f040003;
        public static final int alarm_sound4=0x7f040004;
    }
    public static final class string {
        public static final int Cancel=0x7f080000;
        public static final int Confirm=0x7f080001;
        public static final int Connected=0x7f080002;
        public static final int Disconnected=0x7f080003;
        public static final int Empty=0x7f080004;
        public static final int OK=0x7f080005;
        public static final int Select=0x7f080006;
        public static final int about_description=0x7f080007;
        public static final int about_title=0x7f080008;
        public static final int about_website=0x7f080009;
        public static final int action_settings=0x7f08000a;
        public static final int alarm=0x7f08000b;
        public static final int alarm_title=0x7f08000c;
        /**  The application name.
          */
        public static final int app_name=0x7f08000d;
        public static final int auth_client_needs_enabling_title=0x7f08000e;
        public static final int auth_client_needs_installation_title=0x7f08000f;
        public static final int auth_client_needs_update_title=0x7f080010;
        public static final int auth_client_play_services_err_notification_msg=0x7f080011;
        public static final int auth_client_requested_by_msg=0x7f080012;
        public static final int auth_client_using_bad_version_title=0x7f080013;
        public static final int busy=0x7f080014;
        public static final int cam_loading=0x7f080015;
        public static final int camera=0x7f080016;
        public static final int common_google_play_services_enable_button=0x7f080017;
        public static final int common_google_play_services_enable_text=0x7f080018;
        public static final int common_google_play_services_enable_title=0x7f080019;
        public static final int common_google_play_services_install_button=0x7f08001a;
        public static final int common_google_play_services_install_text_phone=0x7f08001b;
        public static final int common_google_play_services_install_text_tablet=0x7f08001c;
        public static final int common_google_play_services_install_title=0x7f08001d;
        public static final int common_google_play_services_invalid_account_text=0x7f08001e;
        public static final int common_google_play_services_invalid_account_title=0x7f08001f;
        public static final int common_google_play_services_network_error_text=0x7f080020;
        public static final int common_google_play_services_network_error_title=0x7f080021;
        public static final int common_google_play_services_unknown_issue=0x7f080022;
        public static final int common_google_play_services_unsupported_date_text=0x7f080023;
        public static final int common_google_play_services_unsupported_text=0x7f080024;
        public static final int common_google_play_services_unsupported_title=0x7f080025;
        public static final int common_google_play_services_update_button=0x7f080026;
        public static final int common_google_play_services_update_text=0x7f080027;
        public static final int common_google_play_services_update_title=0x7f080028;
        public static final int common_signin_button_text=0x7f080029;
        public static final int common_signin_button_text_long=0x7f08002a;
        public static final int device=0x7f08002b;
        public static final int devicelist_bluetooth_enable=0x7f08002c;
        public static final int devicelist_btoff=0x7f08002d;
        public static final int devicelist_bton=0x7f08002e;
        public static final int devicelist_delete=0x7f08002f;
        public static final int devicelist_exit=0x7f080030;
        public static final int devicelist_scan=0x7f080031;
        public static final int devicelist_scanning=0x7f080032;
        public static final int devicelist_title=0x7f080033;
        public static final int feed_title=0x7f080034;
        public static final int google_service_missing=0x7f080035;
        public static final int google_service_update=0x7f080036;
        public static final int hello_world=0x7f080037;
        public static final int help_title=0x7f080038;
        public static final int home_find=0x7f080039;
        public static final int home_leave=0x7f08003a;
        public static final int location=0x7f08003b;
        public static final int location_detect=0x7f08003c;
        public static final int mailBody=0x7f08003d;
        public static final int mailSubject=0x7f08003e;
        public static final int music_title=0x7f08003f;
        public static final int my_children=0x7f080040;
        public static final int my_key=0x7f080041;
        public static final int my_pet=0x7f080042;
        public static final int my_phone=0x7f080043;
        public static final int mydevice_change=0x7f080044;
        public static final int mydevice_title=0x7f080045;
        public static final int photo=0x7f080046;
        public static final int photo_title=0x7f080047;
        public static final int setting_choose=0x7f080048;
        public static final int setting_close=0x7f080049;
        public static final int setting_device=0x7f08004a;
        public static final int setting_distance=0x7f08004b;
        public static final int setting_faraway=0x7f08004c;
        public static final int setting_find=0x7f08004d;
        public static final int setting_locate=0x7f08004e;
        public static final int setting_middle=0x7f08004f;
        public static final int setting_mydevice=0x7f080050;
        public static final int setting_needconnect=0x7f080051;
        public static final int setting_overdistance=0x7f080052;
        public static final int setting_ringinterval=0x7f080053;
        public static final int setting_title=0x7f080054;
        public static final int splash_enter=0x7f080055;
        public static final int support_email=0x7f080056;
        public static final int time_recently=0x7f080057;
        public static final int title_activity_about=0x7f080058;
        public static final int title_activity_alarm=0x7f080059;
        public static final int title_activity_camera=0x7f08005a;
        public static final int title_activity_choos_alarm=0x7f08005b;
        public static final int title_activity_device_list=0x7f08005c;
        public static final int title_activity_help=0x7f08005d;
        public static final int title_activity_help_detail=0x7f08005e;
        public static final int title_activity_home=0x7f08005f;
        public static final int title_activity_location=0x7f080060;
        public static final int title_activity_my_device=0x7f080061;
        public static final int title_activity_setting=0x7f080062;
        public static final int video=0x7f080063;
        public static final int feed_nomailapp=0x7f080064;
    }
    public static final class styleable {
        public static final int[] AdsAttrs={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#adSize}
         * attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSize=0;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#adSizes}
         * attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSizes=1;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#adUnitId}
         * attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adUnitId=2;
        public static final int[] MapAttrs={
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#cameraBearing}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraBearing=1;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#cameraTargetLat}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLat=2;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#cameraTargetLng}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLng=3;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#cameraTilt}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTilt=4;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#cameraZoom}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraZoom=5;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#mapType}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_mapType=0;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#uiCompass}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiCompass=6;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#uiRotateGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiRotateGestures=7;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#uiScrollGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiScrollGestures=8;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#uiTiltGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiTiltGestures=9;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#uiZoomControls}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomControls=10;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#uiZoomGestures}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomGestures=11;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#useViewLifecycle}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_useViewLifecycle=12;
        /**
         * <p>This symbol is the offset where the {@link com.evtavia.ifinder.R.attr#zOrderOnTop}
         * attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_zOrderOnTop=13;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        /**

        Application theme.
        
         */
        public static final int AppTheme=0x7f090001;
    }
}
