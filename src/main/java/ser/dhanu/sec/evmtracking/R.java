package ser.dhanu.sec.evmtracking;

public final class R {
    private R() {}

    public static final class anim {
        public static int fade_scale_animation = 0x7f01001c;
        public static int fade_transition_animation = 0x7f01001d;

        private anim() {}
    }

    public static final class array {
        public static int company = 0x7f030000;
        public static int driver_status = 0x7f030001;
        public static int model = 0x7f030002;
        public static int receive_from = 0x7f030003;
        public static int state = 0x7f030004;
        public static int type = 0x7f030005;

        private array() {}
    }

    public static final class color {
        public static int bg_app = 0x7f060021;
        public static int bg_badge_soft_blue = 0x7f060022;
        public static int bg_card = 0x7f060023;
        public static int bg_input = 0x7f060024;
        public static int blue = 0x7f060025;
        public static int border_input = 0x7f060026;
        public static int border_subtle = 0x7f060027;
        public static int brand_blue = 0x7f060028;
        public static int brand_navy = 0x7f060029;
        public static int brand_navy_deep = 0x7f06002a;
        public static int brand_sky = 0x7f06002b;
        public static int brand_soft_blue = 0x7f06002c;
        public static int card_bg_color = 0x7f060037;
        public static int card_bg_dark_color = 0x7f060038;
        public static int chat_bubble_orange = 0x7f06003d;
        public static int colorAccent = 0x7f06003e;
        public static int colorAccent1 = 0x7f06003f;
        public static int colorPink = 0x7f060040;
        public static int colorPinkTrans = 0x7f060041;
        public static int colorPrimary = 0x7f060042;
        public static int colorPrimary1 = 0x7f060043;
        public static int colorPrimaryDark = 0x7f060044;
        public static int colorPrimaryDark1 = 0x7f060045;
        public static int colorText = 0x7f060046;
        public static int colorTextDark = 0x7f060047;
        public static int colorWlk_page1 = 0x7f060048;
        public static int how_to_use_background = 0x7f060084;
        public static int main_background = 0x7f060238;
        public static int main_background2 = 0x7f060239;
        public static int primary_purple = 0x7f06031b;
        public static int primary_purple_dark = 0x7f06031c;
        public static int primary_purple_light = 0x7f06031d;
        public static int semi_white = 0x7f060328;
        public static int settings_background = 0x7f060329;
        public static int start_stream_background = 0x7f06032a;
        public static int status_danger = 0x7f06032b;
        public static int status_danger_bg = 0x7f06032c;
        public static int status_danger_border = 0x7f06032d;
        public static int status_indigo = 0x7f06032e;
        public static int status_indigo_bg = 0x7f06032f;
        public static int status_success = 0x7f060330;
        public static int status_success_bg = 0x7f060331;
        public static int status_success_border = 0x7f060332;
        public static int status_warning = 0x7f060333;
        public static int status_warning_bg = 0x7f060334;
        public static int status_warning_border = 0x7f060335;
        public static int text_muted = 0x7f06033c;
        public static int text_primary = 0x7f06033d;
        public static int text_secondary = 0x7f06033e;
        public static int view_stream_background = 0x7f060341;
        public static int white = 0x7f060342;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int corner_radius = 0x7f07005f;
        public static int desc_padding = 0x7f070061;
        public static int doc_info_text_dist = 0x7f070094;
        public static int doc_info_text_size = 0x7f070095;
        public static int doc_name_text_size = 0x7f070096;
        public static int doc_spec_text_size = 0x7f070097;
        public static int dots_bottom_margin = 0x7f070098;
        public static int dots_height = 0x7f070099;
        public static int dp_10 = 0x7f07009a;
        public static int dp_120 = 0x7f07009b;
        public static int dp_15 = 0x7f07009c;
        public static int dp_150 = 0x7f07009d;
        public static int dp_20 = 0x7f07009e;
        public static int dp_30 = 0x7f07009f;
        public static int dp_40 = 0x7f0700a0;
        public static int dp_5 = 0x7f0700a1;
        public static int dp_50 = 0x7f0700a2;
        public static int dp_70 = 0x7f0700a3;
        public static int dp_8 = 0x7f0700a4;
        public static int dp_90 = 0x7f0700a5;
        public static int drawer_textview_height = 0x7f0700a6;
        public static int eighteen = 0x7f0700a7;
        public static int fab_size_mini = 0x7f0700a8;
        public static int fab_size_normal = 0x7f0700a9;
        public static int fastscroll_default_thickness = 0x7f0700aa;
        public static int fastscroll_margin = 0x7f0700ab;
        public static int fastscroll_minimum_range = 0x7f0700ac;
        public static int floating_label_text_size = 0x7f0700ad;
        public static int forteen = 0x7f0700ae;
        public static int headerTextSize = 0x7f0700af;
        public static int home_app_grid_margin = 0x7f0700b7;
        public static int home_icon_height = 0x7f0700b8;
        public static int home_icon_width = 0x7f0700b9;
        public static int img_height = 0x7f0700ba;
        public static int img_width = 0x7f0700bb;
        public static int labels_text_size = 0x7f0700bf;
        public static int loginViewsMargin = 0x7f0700c0;
        public static int margin_large_size = 0x7f070245;
        public static int margin_medium_size = 0x7f070246;
        public static int margin_small_size = 0x7f070247;
        public static int margin_x_large_size = 0x7f070248;
        public static int margin_x_small_size = 0x7f070249;
        public static int margin_xx_large_size = 0x7f07024a;
        public static int newsMoreTextSize = 0x7f070336;
        public static int photo_height = 0x7f070346;
        public static int photo_side_margins = 0x7f070347;
        public static int photo_vert_margins = 0x7f070348;
        public static int photo_width = 0x7f070349;
        public static int side_margin_narrow = 0x7f07034a;
        public static int side_margin_normal = 0x7f07034b;
        public static int side_margin_wide = 0x7f07034c;
        public static int sixteen = 0x7f07034d;
        public static int slide_desc = 0x7f07034e;
        public static int slide_title = 0x7f07034f;
        public static int spacing_large = 0x7f070350;
        public static int spacing_medium = 0x7f070351;
        public static int spacing_middle = 0x7f070352;
        public static int ten = 0x7f070353;
        public static int textSize = 0x7f070354;
        public static int text_action_large = 0x7f070355;
        public static int text_action_small = 0x7f070356;
        public static int text_heading = 0x7f070357;
        public static int text_heading_detail = 0x7f070358;
        public static int text_margin = 0x7f070359;
        public static int text_search_header = 0x7f07035a;
        public static int text_search_subheader = 0x7f07035b;
        public static int txt_large_size = 0x7f070364;
        public static int txt_medium_size = 0x7f070365;
        public static int txt_small_size = 0x7f070366;

        private dimen() {}
    }

    public static final class drawable {
        public static int app_gradient_bg1 = 0x7f080078;
        public static int background_color_chip_state_list = 0x7f08007b;
        public static int baseline_autorenew_24 = 0x7f08007c;
        public static int baseline_chevron_left_24 = 0x7f08007d;
        public static int baseline_chevron_right_24 = 0x7f08007e;
        public static int bg_badge_soft_amber = 0x7f08007f;
        public static int bg_badge_soft_blue = 0x7f080080;
        public static int bg_badge_soft_green = 0x7f080081;
        public static int bg_badge_soft_indigo = 0x7f080082;
        public static int bg_bottom_panel = 0x7f080083;
        public static int bg_bottom_sheet = 0x7f080084;
        public static int bg_button_outlined = 0x7f080085;
        public static int bg_card_title_pill = 0x7f080086;
        public static int bg_card_top_rounded_header = 0x7f080087;
        public static int bg_circle_soft_amber = 0x7f080088;
        public static int bg_circle_soft_blue = 0x7f080089;
        public static int bg_circle_soft_green = 0x7f08008a;
        public static int bg_circle_soft_indigo = 0x7f08008b;
        public static int bg_circle_translucent = 0x7f08008c;
        public static int bg_drag_handle = 0x7f08008d;
        public static int bg_gps_ready = 0x7f08008e;
        public static int bg_gps_waiting = 0x7f08008f;
        public static int bg_hero_curved = 0x7f080090;
        public static int bg_input_field = 0x7f080091;
        public static int bg_login_hero = 0x7f080092;
        public static int bg_pill_translucent = 0x7f080093;
        public static int bg_round = 0x7f080094;
        public static int bubble_background = 0x7f08009d;
        public static int button_default_bg_primarycolor_line = 0x7f08009e;
        public static int card = 0x7f08009f;
        public static int card_bg = 0x7f0800a0;
        public static int gradient_background = 0x7f0800bb;
        public static int ic_add_img = 0x7f0800bc;
        public static int ic_add_location_black_24dp = 0x7f0800bd;
        public static int ic_arrow_back_black_24dp = 0x7f0800bf;
        public static int ic_arrow_drop_down_24 = 0x7f0800c0;
        public static int ic_assessment_24 = 0x7f0800c1;
        public static int ic_badge_24 = 0x7f0800c2;
        public static int ic_calendar = 0x7f0800c3;
        public static int ic_calendar_modern_24 = 0x7f0800c4;
        public static int ic_close_24px = 0x7f0800cd;
        public static int ic_cloud_sync_24 = 0x7f0800ce;
        public static int ic_cloud_upload_black_24dp = 0x7f0800cf;
        public static int ic_edit_black_24dp = 0x7f0800d0;
        public static int ic_filter_1_black_24dp = 0x7f0800d1;
        public static int ic_filter_2_black_24dp = 0x7f0800d2;
        public static int ic_home_black_24dp = 0x7f0800d3;
        public static int ic_inbox_empty_24 = 0x7f0800d4;
        public static int ic_inventory_24 = 0x7f0800d5;
        public static int ic_keyboard_arrow_left_black_24dp = 0x7f0800d6;
        public static int ic_keyboard_arrow_right_black_24dp = 0x7f0800d7;
        public static int ic_launcher_background = 0x7f0800d9;
        public static int ic_launcher_foreground = 0x7f0800da;
        public static int ic_location_on_24 = 0x7f0800db;
        public static int ic_lock_outline_24 = 0x7f0800dc;
        public static int ic_logout_24 = 0x7f0800dd;
        public static int ic_person_outline_24 = 0x7f0800e5;
        public static int ic_phone_24 = 0x7f0800e6;
        public static int ic_power_settings_new_black_24dp = 0x7f0800e7;
        public static int ic_rate_review_black_24dp = 0x7f0800e8;
        public static int ic_side_bg = 0x7f0800ea;
        public static int ic_truck_24 = 0x7f0800eb;
        public static int login_background = 0x7f0800ed;
        public static int logo_b = 0x7f0800ee;
        public static int logo_w = 0x7f0800ef;
        public static int rounded_rectangle = 0x7f080138;
        public static int sec_dark = 0x7f080139;
        public static int sec_dark_ = 0x7f08013a;
        public static int sec_header = 0x7f08013b;
        public static int sec_lite = 0x7f08013c;
        public static int serlogo = 0x7f08013d;
        public static int shadow = 0x7f08013e;
        public static int text_color_chip_state_list = 0x7f080140;

        private drawable() {}
    }

    public static final class font {
        public static int googlesans_bold = 0x7f090000;
        public static int googlesans_bolditalic = 0x7f090001;
        public static int googlesans_italic = 0x7f090002;
        public static int googlesans_medium = 0x7f090003;
        public static int googlesans_mediumitalic = 0x7f090004;
        public static int googlesans_regular = 0x7f090005;
        public static int sfmono_regular = 0x7f090006;

        private font() {}
    }

    public static final class id {
        public static int DriverNameWrapper = 0x7f0a0004;
        public static int ECILbuWrapper = 0x7f0a0005;
        public static int ECILcuWrapper = 0x7f0a0006;
        public static int LicenceNoWrapper = 0x7f0a0008;
        public static int LocationWrapper = 0x7f0a0009;
        public static int MobileNoWrapper = 0x7f0a000b;
        public static int RemarkWrapper = 0x7f0a000d;
        public static int TruckNoWrapper = 0x7f0a0015;
        public static int action_filter_search = 0x7f0a0046;
        public static int action_search = 0x7f0a004d;
        public static int bgLayout = 0x7f0a006b;
        public static int bottom_sheet = 0x7f0a006e;
        public static int btnFitRoute = 0x7f0a0073;
        public static int btnLogin = 0x7f0a0074;
        public static int btnMapBack = 0x7f0a0075;
        public static int btnSave = 0x7f0a0076;
        public static int btnSubmit = 0x7f0a0077;
        public static int buWrapper = 0x7f0a0078;
        public static int card_travel_map = 0x7f0a007d;
        public static int chipAll = 0x7f0a0089;
        public static int chipAutoLive = 0x7f0a008a;
        public static int chipBarContainer = 0x7f0a008b;
        public static int chipDailyUpdates = 0x7f0a008c;
        public static int chipGroupFilter = 0x7f0a008d;
        public static int chip_group = 0x7f0a008e;
        public static int close = 0x7f0a0095;
        public static int close_btn = 0x7f0a0096;
        public static int confirmed_new_textView2 = 0x7f0a009b;
        public static int cuWrapper = 0x7f0a00a6;
        public static int details = 0x7f0a00b8;
        public static int driver = 0x7f0a00c9;
        public static int editTextEmail = 0x7f0a00d0;
        public static int editTextPassword = 0x7f0a00d1;
        public static int emptyView = 0x7f0a00d6;
        public static int endoscope_logo = 0x7f0a00d9;
        public static int endoscope_text = 0x7f0a00da;
        public static int fabMyLocation = 0x7f0a00e1;
        public static int footer = 0x7f0a00ef;
        public static int gpsStatusBanner = 0x7f0a00f7;
        public static int header = 0x7f0a00fd;
        public static int headerContainer = 0x7f0a00fe;
        public static int header_logo = 0x7f0a00ff;
        public static int heroBackground = 0x7f0a0101;
        public static int historyRecyclerView = 0x7f0a0104;
        public static int home = 0x7f0a0105;
        public static int how_to_use = 0x7f0a010a;
        public static int how_to_use_icon = 0x7f0a010b;
        public static int how_to_use_text = 0x7f0a010c;
        public static int iconContainer = 0x7f0a010e;
        public static int iconTruckBadge = 0x7f0a010f;
        public static int imgDate = 0x7f0a0116;
        public static int imgHeader = 0x7f0a0117;
        public static int ivCardIcon = 0x7f0a0120;
        public static int lblLatLng = 0x7f0a0125;
        public static int lblSent = 0x7f0a0126;
        public static int linearLayoutMain = 0x7f0a012e;
        public static int ll = 0x7f0a0131;
        public static int llDriver = 0x7f0a0132;
        public static int llEvmMetrics = 0x7f0a0133;
        public static int llInfoBox = 0x7f0a0134;
        public static int llRec = 0x7f0a0135;
        public static int llTruckDetails = 0x7f0a0136;
        public static int llbasicdetail = 0x7f0a0137;
        public static int logout = 0x7f0a0138;
        public static int lyt_parent = 0x7f0a0139;
        public static int main_menu_layout = 0x7f0a013b;
        public static int mapWebView = 0x7f0a013c;
        public static int mark = 0x7f0a013d;
        public static int menu_custom_delete = 0x7f0a0157;
        public static int pbar = 0x7f0a01a9;
        public static int rbFromArrival = 0x7f0a01b4;
        public static int rbFromDeparture = 0x7f0a01b5;
        public static int rbToArrival = 0x7f0a01b6;
        public static int rbToDeparture = 0x7f0a01b7;
        public static int recievingDateWrapper = 0x7f0a01b8;
        public static int refund = 0x7f0a01ba;
        public static int rgFrom = 0x7f0a01bd;
        public static int rgTo = 0x7f0a01be;
        public static int rlOption = 0x7f0a01c3;
        public static int rootLayout = 0x7f0a01c4;
        public static int rvTravelStops = 0x7f0a01c7;
        public static int scrollView1 = 0x7f0a01d1;
        public static int section_down = 0x7f0a01dd;
        public static int section_up = 0x7f0a01de;
        public static int settings = 0x7f0a01e2;
        public static int settings_icon = 0x7f0a01e3;
        public static int settings_text = 0x7f0a01e4;
        public static int spnBlock = 0x7f0a01f8;
        public static int spnCompany = 0x7f0a01f9;
        public static int spnDistrict = 0x7f0a01fa;
        public static int spnEVMModel = 0x7f0a01fb;
        public static int spnReceivedFrom = 0x7f0a01fc;
        public static int spnState = 0x7f0a01fd;
        public static int spnStatus = 0x7f0a01fe;
        public static int start_stream = 0x7f0a020b;
        public static int start_stream_icon = 0x7f0a020c;
        public static int start_stream_text = 0x7f0a020d;
        public static int statsCard = 0x7f0a0210;
        public static int textInputEmail = 0x7f0a0227;
        public static int textInputPassword = 0x7f0a0228;
        public static int textViewOptions = 0x7f0a022d;
        public static int title = 0x7f0a0238;
        public static int title_section = 0x7f0a023a;
        public static int tvAppVersion = 0x7f0a024b;
        public static int tvBELBU = 0x7f0a024c;
        public static int tvBELCU = 0x7f0a024d;
        public static int tvBelBuTarget = 0x7f0a024e;
        public static int tvBelBuVal = 0x7f0a024f;
        public static int tvBelCuTarget = 0x7f0a0250;
        public static int tvBelCuVal = 0x7f0a0251;
        public static int tvBoxLabel = 0x7f0a0252;
        public static int tvBoxNo = 0x7f0a0253;
        public static int tvDashDailyCount = 0x7f0a0254;
        public static int tvDashDriverCount = 0x7f0a0255;
        public static int tvDashEvmCount = 0x7f0a0256;
        public static int tvDate = 0x7f0a0257;
        public static int tvDistrict = 0x7f0a0258;
        public static int tvECILBU = 0x7f0a0259;
        public static int tvECILCU = 0x7f0a025a;
        public static int tvEcilBuTarget = 0x7f0a025b;
        public static int tvEcilBuVal = 0x7f0a025c;
        public static int tvEcilCuTarget = 0x7f0a025d;
        public static int tvEcilCuVal = 0x7f0a025e;
        public static int tvFooter = 0x7f0a025f;
        public static int tvMapDistance = 0x7f0a0260;
        public static int tvMapLiveStatus = 0x7f0a0261;
        public static int tvMapPointsCount = 0x7f0a0262;
        public static int tvMapSubtitle = 0x7f0a0263;
        public static int tvOrderNo = 0x7f0a0264;
        public static int tvReason = 0x7f0a0265;
        public static int tvState = 0x7f0a0266;
        public static int tvStopCoords = 0x7f0a0267;
        public static int tvStopSource = 0x7f0a0268;
        public static int tvStopStatus = 0x7f0a0269;
        public static int tvStopTime = 0x7f0a026a;
        public static int tvStopTitle = 0x7f0a026b;
        public static int tvTitle = 0x7f0a026c;
        public static int tvUnitNo = 0x7f0a026d;
        public static int tvUnitType = 0x7f0a026e;
        public static int tv_progress_message = 0x7f0a026f;
        public static int tv_sync_data_detail = 0x7f0a0270;
        public static int txtBUReceived = 0x7f0a0271;
        public static int txtCUReceived = 0x7f0a0272;
        public static int txtDriverName = 0x7f0a0273;
        public static int txtECILBUReceived = 0x7f0a0274;
        public static int txtECILCUReceived = 0x7f0a0275;
        public static int txtInOut = 0x7f0a0276;
        public static int txtLicenceNo = 0x7f0a0277;
        public static int txtLocation = 0x7f0a0278;
        public static int txtMobileNo = 0x7f0a0279;
        public static int txtRecievingDate = 0x7f0a027a;
        public static int txtRegEmp = 0x7f0a027b;
        public static int txtRemark = 0x7f0a027c;
        public static int txtTAttendance = 0x7f0a027d;
        public static int txtTotalEmp = 0x7f0a027e;
        public static int txtTruckNo = 0x7f0a027f;
        public static int txtUnsync = 0x7f0a0280;
        public static int user = 0x7f0a0286;
        public static int view = 0x7f0a0289;
        public static int view_stream = 0x7f0a028b;
        public static int view_stream_icon = 0x7f0a028c;
        public static int view_stream_text = 0x7f0a028d;

        private id() {}
    }

    public static final class layout {
        public static int activity_evm_recieved = 0x7f0d001c;
        public static int activity_evm_recieved1 = 0x7f0d001d;
        public static int activity_home = 0x7f0d001e;
        public static int activity_location_tracking = 0x7f0d001f;
        public static int activity_login = 0x7f0d0020;
        public static int activity_main = 0x7f0d0021;
        public static int activity_sync = 0x7f0d0022;
        public static int activity_travel_map = 0x7f0d0023;
        public static int activity_travel_map1 = 0x7f0d0024;
        public static int bottomsheet_truckdetails = 0x7f0d0025;
        public static int history_item = 0x7f0d0036;
        public static int history_item1 = 0x7f0d0037;
        public static int item_section = 0x7f0d003a;
        public static int item_travel_stop = 0x7f0d003b;
        public static int progress_dialog = 0x7f0d0075;

        private layout() {}
    }

    public static final class menu {
        public static int custom_menu = 0x7f0f0000;
        public static int drawer = 0x7f0f0001;
        public static int menu_home = 0x7f0f0002;
        public static int menu_search = 0x7f0f0003;
        public static int search_main = 0x7f0f0004;

        private menu() {}
    }

    public static final class mipmap {
        public static int control_units = 0x7f100000;
        public static int ic_launcher = 0x7f100001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f12001c;
        public static int app_version = 0x7f12001d;
        public static int cancel = 0x7f12002c;
        public static int changelog = 0x7f12002d;
        public static int changelogTitle = 0x7f12002e;
        public static int lblSem = 0x7f12004d;
        public static int login_email_hint = 0x7f12004e;
        public static int login_password_hint = 0x7f12004f;
        public static int neutral = 0x7f1200b4;
        public static int ok = 0x7f1200b5;
        public static int serfooter = 0x7f1200bf;
        public static int serfooterred = 0x7f1200c0;
        public static int serfooterwhite = 0x7f1200c1;
        public static int sync_data_detail = 0x7f1200c5;
        public static int todo = 0x7f1200c6;
        public static int version = 0x7f1200c7;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f13000b;
        public static int Base_Theme_EVOTING_POLL = 0x7f13005a;
        public static int ChipStyle = 0x7f130124;
        public static int CustomChipChoice = 0x7f130125;
        public static int DatePickerDialogButton = 0x7f130126;
        public static int FieldLabelStyle = 0x7f130127;
        public static int ModernBottomSheetDialog = 0x7f13013c;
        public static int ModernBottomSheetModal = 0x7f13013d;
        public static int ModernOutlinedInput = 0x7f13013e;
        public static int TextStyle = 0x7f130214;
        public static int Theme_EVOTING_POLL = 0x7f130231;
        public static int datepicker = 0x7f130471;
        public static int header_style = 0x7f130472;
        public static int modifiedEditText = 0x7f130473;
        public static int parent = 0x7f130474;
        public static int text_style = 0x7f130475;

        private style() {}
    }
}
