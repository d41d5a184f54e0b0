package com.welnetec.diaryandnotes;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int slide_down = 2130772012;
        public static final int slide_up = 2130772013;
        public static final int timeanim = 2130772014;
    }

    public static final class array {
        private array() {}

        public static final int colors = 2130903040;
        public static final int themeColors = 2130903041;
    }

    public static final class attr {
        private attr() {}

        public static final int metaButtonBarButtonStyle = 2130969376;
        public static final int metaButtonBarStyle = 2130969377;
    }

    public static final class color {
        private color() {}

        public static final int accent_green = 2131099673;
        public static final int background = 2131099678;
        public static final int black_overlay = 2131099683;
        public static final int black_semi_transparent = 2131099684;
        public static final int blue_semi_transparent = 2131099685;
        public static final int blue_semi_transparent_pressed = 2131099686;
        public static final int edit_color = 2131099758;
        public static final int floating_action_button_color = 2131099761;
        public static final int half_black = 2131099764;
        public static final int ic_launcher_background = 2131099767;
        public static final int mred = 2131100369;
        public static final int pink = 2131100428;
        public static final int pink_pressed = 2131100429;
        public static final int primary = 2131100431;
        public static final int primary_color = 2131100432;
        public static final int primary_dark = 2131100433;
        public static final int sa_green = 2131100444;
        public static final int secondary_color = 2131100445;
        public static final int white = 2131100458;
        public static final int white_pressed = 2131100459;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165266;
        public static final int add_button_margin = 2131165267;
        public static final int diameter = 2131165331;
        public static final int elevation_high = 2131165334;
        public static final int elevation_low = 2131165335;
        public static final int formpadding = 2131165339;
        public static final int round_button_diameter = 2131165997;
        public static final int sdfontsize = 2131165998;
    }

    public static final class drawable {
        private drawable() {}

        public static final int calendar = 2131230852;
        public static final int circle = 2131230853;
        public static final int dayshape = 2131230873;
        public static final int ic_add_box_white_48dp = 2131230881;
        public static final int ic_add_white_48dp = 2131230882;
        public static final int ic_delete_white_48dp = 2131230893;
        public static final int ic_done_black_48dp = 2131230894;
        public static final int ic_edit_black_36dp = 2131230895;
        public static final int ic_image_white_48dp = 2131230896;
        public static final int ic_info_black_24dp = 2131230897;
        public static final int ic_keyboard_voice_white_48dp = 2131230899;
        public static final int ic_lock_white_48dp = 2131230900;
        public static final int ic_navigate_before_white_36dp = 2131230908;
        public static final int ic_navigate_next_white_36dp = 2131230909;
        public static final int ic_notifications_black_24dp = 2131230910;
        public static final int ic_photo_camera_white_36dp = 2131230911;
        public static final int ic_play_arrow_black_48dp = 2131230912;
        public static final int ic_settings_white_48dp = 2131230914;
        public static final int ic_star_rate_white_18dp = 2131230915;
        public static final int ic_stars_white_48dp = 2131230916;
        public static final int ic_stop_black_48dp = 2131230917;
        public static final int ic_stop_white_48dp = 2131230918;
        public static final int ic_sync_black_24dp = 2131230919;
        public static final int icon = 2131230920;
        public static final int m0 = 2131230922;
        public static final int m1 = 2131230923;
        public static final int m2 = 2131230924;
        public static final int m_1 = 2131230936;
        public static final int m_2 = 2131230937;
        public static final int microphone = 2131230950;
        public static final int palette = 2131231004;
        public static final int palette_colored = 2131231005;
        public static final int removeads = 2131231007;
        public static final int share1 = 2131231008;
        public static final int share_var = 2131231009;
        public static final int video_plus = 2131231013;
        public static final int view_list = 2131231014;
    }

    public static final class id {
        private id() {}

        public static final int GridLayout1 = 2131296261;
        public static final int act_color = 2131296305;
        public static final int act_noads = 2131296306;
        public static final int act_pref = 2131296307;
        public static final int act_qrec = 2131296308;
        public static final int act_rate = 2131296309;
        public static final int act_themecolor = 2131296310;
        public static final int action_add = 2131296312;
        public static final int action_delete = 2131296322;
        public static final int action_settings = 2131296330;
        public static final int action_vid = 2131296332;
        public static final int ad_view_container = 2131296335;
        public static final int add_fab = 2131296337;
        public static final int appbar = 2131296347;
        public static final int btColorPick = 2131296367;
        public static final int btlogin = 2131296368;
        public static final int btnlogin = 2131296369;
        public static final int calendarView = 2131296371;
        public static final int collapsing_toolbar = 2131296390;
        public static final int createfile = 2131296401;
        public static final int current = 2131296402;
        public static final int cvMood = 2131296406;
        public static final int cvphoto = 2131296407;
        public static final int cvplayer = 2131296408;
        public static final int cvtitle = 2131296409;
        public static final int cvtvcont = 2131296410;
        public static final int disablepw = 2131296431;
        public static final int dlist_viewpager = 2131296433;
        public static final int etSearch = 2131296455;
        public static final int etTitle = 2131296456;
        public static final int etos = 2131296457;
        public static final int etpw = 2131296458;
        public static final int ets = 2131296459;
        public static final int ets2 = 2131296460;
        public static final int fab_add_photo = 2131296464;
        public static final int fab_add_pic = 2131296465;
        public static final int fab_add_rec = 2131296466;
        public static final int fab_add_vid = 2131296467;
        public static final int fab_edit = 2131296468;
        public static final int fab_rec = 2131296469;
        public static final int fullscreen_content_controls = 2131296486;
        public static final int gdProgressBar = 2131296488;
        public static final int ibShare = 2131296504;
        public static final int ilogolayout = 2131296512;
        public static final int imageButton = 2131296514;
        public static final int imageView = 2131296515;
        public static final int imageView2 = 2131296516;
        public static final int ivM0 = 2131296523;
        public static final int ivM1 = 2131296524;
        public static final int ivM2 = 2131296525;
        public static final int ivM_1 = 2131296526;
        public static final int ivM_2 = 2131296527;
        public static final int ivMood = 2131296528;
        public static final int ivPlay = 2131296529;
        public static final int ivShare = 2131296530;
        public static final int ivShareVid = 2131296531;
        public static final int ivShowMood = 2131296532;
        public static final int ivimage = 2131296533;
        public static final int linear = 2131296544;
        public static final int listView = 2131296546;
        public static final int listViewResults = 2131296547;
        public static final int llEditMood = 2131296549;
        public static final int llShowMood = 2131296550;
        public static final int llicon = 2131296551;
        public static final int llphoto = 2131296552;
        public static final int lls = 2131296553;
        public static final int loginlayout = 2131296555;
        public static final int lrc = 2131296556;
        public static final int mlayout = 2131296588;
        public static final int nestedscroll = 2131296631;
        public static final int openfile = 2131296659;
        public static final int pwsetlayout = 2131296685;
        public static final int rvColors = 2131296700;
        public static final int rv_img = 2131296701;
        public static final int rvvoice = 2131296702;
        public static final int seekBar = 2131296724;
        public static final int sendbutton = 2131296730;
        public static final int showDate = 2131296733;
        public static final int showdiarycoor = 2131296736;
        public static final int showimg = 2131296737;
        public static final int sliding_tabs = 2131296742;
        public static final int soundlv = 2131296747;
        public static final int textView = 2131296794;
        public static final int textView2 = 2131296795;
        public static final int textView3 = 2131296796;
        public static final int textView4 = 2131296797;
        public static final int textView5 = 2131296798;
        public static final int textView6 = 2131296799;
        public static final int textView7 = 2131296800;
        public static final int textView8 = 2131296801;
        public static final int textView9 = 2131296802;
        public static final int textViewP = 2131296803;
        public static final int toolbar = 2131296819;
        public static final int tvMoodText = 2131296835;
        public static final int tvS = 2131296836;
        public static final int tvTime = 2131296837;
        public static final int tv_tit = 2131296838;
        public static final int tvcont = 2131296839;
        public static final int tvday = 2131296840;
        public static final int tvmonth = 2131296841;
        public static final int vpn = 2131296855;
        public static final int vpp = 2131296856;
        public static final int vvvideo = 2131296857;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_dlist = 2131492892;
        public static final int activity_drive2 = 2131492893;
        public static final int activity_drivefilelist = 2131492894;
        public static final int activity_g_drive_file_list = 2131492895;
        public static final int activity_gdrive = 2131492896;
        public static final int activity_login = 2131492897;
        public static final int activity_main = 2131492898;
        public static final int activity_show_diary = 2131492899;
        public static final int activity_start = 2131492900;
        public static final int colorfragment = 2131492905;
        public static final int dlistlayout = 2131492922;
        public static final int fragment_add = 2131492924;
        public static final int fragment_fragment_callist = 2131492925;
        public static final int fragment_fragment_dlist = 2131492926;
        public static final int image_layout = 2131492928;
        public static final int image_view = 2131492929;
        public static final int rcrdfragment = 2131493015;
        public static final int rvimg = 2131493016;
        public static final int rvitem_color = 2131493017;
        public static final int soundrecordplayer = 2131493021;
        public static final int video_layout = 2131493023;
    }

    public static final class menu {
        private menu() {}

        public static final int menu_dlist = 2131623936;
        public static final int menu_list = 2131623937;
        public static final int menu_show_diary = 2131623938;
        public static final int menu_start = 2131623939;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_foreground = 2131689473;
        public static final int ic_launcher_round = 2131689474;
        public static final int icon = 2131689475;
    }

    public static final class string {
        private string() {}

        public static final int action_settings = 2131886107;
        public static final int add_photo = 2131886108;
        public static final int app_name = 2131886110;
        public static final int backupnrestore = 2131886112;
        public static final int backuptogd = 2131886113;
        public static final int banner_ad_unit_id = 2131886114;
        public static final int cancel = 2131886129;
        public static final int default_web_client_id = 2131886154;
        public static final int delete = 2131886155;
        public static final int deletealert = 2131886156;
        public static final int deletephoto = 2131886157;
        public static final int deletephotoask = 2131886158;
        public static final int deletevoice = 2131886159;
        public static final int deletevoiceask = 2131886160;
        public static final int disablepw = 2131886161;
        public static final int dummy_button = 2131886162;
        public static final int dummy_content = 2131886163;
        public static final int enablepw = 2131886164;
        public static final int firebase_database_url = 2131886174;
        public static final int gcm_defaultSenderId = 2131886175;
        public static final int google_api_key = 2131886176;
        public static final int google_app_id = 2131886177;
        public static final int google_crash_reporting_api_key = 2131886178;
        public static final int google_storage_bucket = 2131886179;
        public static final int havePro = 2131886180;
        public static final int hd_voice = 2131886181;
        public static final int hello_blank_fragment = 2131886182;
        public static final int loadingcontent = 2131886186;
        public static final int login = 2131886187;
        public static final int m0 = 2131886188;
        public static final int m1 = 2131886189;
        public static final int m2 = 2131886190;
        public static final int m_1 = 2131886207;
        public static final int m_2 = 2131886208;
        public static final int newpassword = 2131886296;
        public static final int newpassword2 = 2131886297;
        public static final int no = 2131886299;
        public static final int oldpassword = 2131886312;
        public static final int or = 2131886313;
        public static final int password = 2131886314;
        public static final int password2 = 2131886315;
        public static final int passwordnotmatch = 2131886317;
        public static final int pickcolor = 2131886322;
        public static final int pref_backup = 2131886323;
        public static final int pref_dropbox = 2131886324;
        public static final int pref_grdive = 2131886325;
        public static final int pref_restore = 2131886326;
        public static final int pref_rquality = 2131886327;
        public static final int proFeatures = 2131886330;
        public static final int project_id = 2131886331;
        public static final int pwprotect = 2131886332;
        public static final int qrec = 2131886333;
        public static final int rateapp = 2131886334;
        public static final int removeAds = 2131886335;
        public static final int restorefromgd = 2131886336;
        public static final int restorefromgdold = 2131886337;
        public static final int restoresucc = 2131886338;
        public static final int saving = 2131886346;
        public static final int search = 2131886347;
        public static final int setpw = 2131886352;
        public static final int share = 2131886353;
        public static final int shouldsetpw = 2131886354;
        public static final int show_all_photos = 2131886355;
        public static final int themeColor = 2131886360;
        public static final int themepro = 2131886361;
        public static final int title = 2131886362;
        public static final int title_activity_dpage = 2131886363;
        public static final int title_activity_list = 2131886364;
        public static final int title_activity_login = 2131886365;
        public static final int title_activity_settings = 2131886366;
        public static final int title_activity_show_diary = 2131886367;
        public static final int title_activity_show_photos = 2131886368;
        public static final int title_activity_start = 2131886369;
        public static final int upgradePro = 2131886370;
        public static final int upgradeProshort = 2131886371;
        public static final int voicerecords = 2131886374;
        public static final int wait = 2131886375;
        public static final int writediary = 2131886377;
        public static final int wrongpw = 2131886378;
        public static final int yes = 2131886379;
    }

    public static final class style {
        private style() {}

        public static final int AppCompatAlertDialogStyle = 2131951627;
        public static final int AppTheme = 2131951628;
        public static final int Base_AppTheme = 2131951634;
        public static final int CustomActionBarTheme = 2131951910;
        public static final int CustomToolbar = 2131951911;
        public static final int DialogAnimation = 2131951912;
        public static final int FullscreenActionBarStyle = 2131951913;
        public static final int FullscreenTheme = 2131951914;
        public static final int MyActionBar = 2131951935;
        public static final int ThemeShow = 2131952408;
        public static final int Toolbar_Popup = 2131952409;
        public static final int showdiarytheme = 2131952794;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] ButtonBarContainerTheme = { 2130969376, 2130969377 };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;
    }

    public static final class xml {
        private xml() {}

        public static final int preferences = 2132082689;
    }
}
