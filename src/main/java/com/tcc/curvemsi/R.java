package com.tcc.curvemsi;

public final class R {

    private R() {
    }

    public static final class id {
        public static int chipActive = 2131230854;
        public static int chipCompleted = 2131230855;
        public static int chipInactive = 2131230856;

        public static int btnAddActivity = 2131230827;
        public static int btnDelete = 2131230831;
        public static int btnEdit = 2131230833;
        public static int btnCancel = 2131230829;
        public static int btnSave = 2131230837;
        public static int btnDownload = 2131230832;
        public static int btnLogin = 2131230834;
        public static int btnLoginKeyboard = 2131230835;
        public static int btnLogout = 2131230836;
        public static int tvForgotPassword = 2131231320;

        public static int scrollView = 2131231202;
        public static int scrollContent = 2131231199;
        public static int header = 2131230979;
        public static int ivLogo = 2131231004;
        public static int ivProfile = 2131231005;

        public static int spinnerStatus = 2131231234;
        public static int etDescription = 2131230935;
        public static int tvPickDate = 2131231326;

        public static int etDuration = 2131230936;
        public static int tvDuration = 2131231317;

        public static int tvTitle = 2131231336;
        public static int tvSubtitle = 2131231334;

        public static int projectRoot = 2131231176;
        public static int etSearch = 2131230945;
        public static int rvProjects = 2131231192;
        public static int dashboardRoot = 2131230881;
        public static int main = 2131231021;

        public static int openProjectTeam = 2131231114;
        public static int tvHello = 2131231321;
        public static int tvWelcome = 2131231338;

        public static int tvStartDate = 2131231332;

        public static int tvEndDate = 2131231318;

        public static int openActivitiesShortcut = 2131231110;

        public static int activityEditorTitle = 2131230791;
        public static int tvProjectName = 2131231328;
        public static int progressCircle = 2131231172;
        public static int tvProgress = 2131231327;

        public static int viewStatusDot = 2131231346;
        public static int tvProjectStatus = 2131231329;

        public static int tvLastReport = 2131231324;
        public static int etSearchActivity = 2131230946;
        public static int tvNoResults = 2131231325;

        public static int checkActivity = 2131230851;
        public static int tvActivityTitle = 2131231313;
        public static int tvActivityStatus = 2131231312;

        public static int btnBack = 2131230828;
        public static int btnDashboardBack = 2131230830;

        public static int loginRoot = 2131231019;
        public static int loginCard = 2131231018;
        public static int etEmail = 2131230937;
        public static int etPassword = 2131230942;
        public static int tvSecureLogin = 2131231331;
        public static int tvTerms = 2131231335;
        public static int topBackground = 2131231295;

        public static int projectReportCard = 2131231175;
        public static int etTitle = 2131230948;
        public static int tvStatus = 2131231333;
        public static int etStartDate = 2131230947;
        public static int etExtendedDate = 2131230939;
        public static int etEndDate = 2131230938;
        public static int etContractor = 2131230934;
        public static int tvContractor = 2131231314;

        public static int profileHeaderName = 2131231165;
        public static int openDeveloperDetails = 2131231112;
        public static int openArchitectDetails = 2131231111;
        public static int overviewEndDate = 2131231139;

        public static int openPmcDetails = 2131231113;
        public static int overviewDuration = 2131231138;

        public static int profileEmail = 2131231164;
        public static int profileChangePassword = 2131231162;
        public static int tvRemark = 2131231330;

        public static int overviewProjectName = 2131231142;
        public static int overviewStartDate = 2131231146;
        public static int profileEditName = 2131231163;
        public static int etLastDate = 2131230940;
        public static int overviewQuickActions = 2131231144;
        public static int etProgress = 2131230943;
        public static int profileName = 2131231167;
        public static int tvContractorInitial = 2131231315;
        public static int moreProjectOverview = 2131231057;
        public static int tvDescription = 2131231316;
        public static int editOverviewStartDate = 2131230922;
        public static int editOverviewEndDate = 2131230920;
        public static int editOverviewDescription = 2131230918;
        public static int overviewDescription = 2131231137;
        public static int overviewLocation = 2131231140;
        public static int profileProjectAccess = 2131231169;
        public static int overviewProjectStatus = 2131231143;
        public static int etUnitNumbers = 2131230949;
        public static int tvActivityCount = 2131231310;
        public static int etLastReport = 2131230941;
        public static int tvUnitNumbers = 2131231337;
        public static int editProjectOverview = 2131230923;
        public static int activityDetailRoot = 2131230790;
        public static int editActivityRoot = 2131230917;
        public static int tvInitials = 2131231322;
        public static int profileRoot = 2131231171;
        public static int editOverviewDuration = 2131230919;
        public static int projectScroll = 2131231177;
        public static int profileInitials = 2131231166;
        public static int editOverviewProgress = 2131230921;
        public static int profileRole = 2131231170;
        public static int recyclerActivities = 2131231182;
        public static int profilePhone = 2131231168;
        public static int tvExtendedDate = 2131231319;
        public static int tvLastDate = 2131231323;
        public static int etRemark = 2131230944;
        public static int overviewProgress = 2131231141;
        public static int overviewScroll = 2131231145;

        public static int tvActivityDescription = 2131231311;

        private id() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int dashboard_report_title = 2131689530;
        public static int dashboard_add_activity = 2131689524;
        public static int dashboard_search = 2131689531;
        public static int dashboard_heading = 2131689527;
        public static int dashboard_report_subtitle = 2131689529;
        public static int dashboard_back = 2131689525;
        public static int dashboard_download = 2131689526;
        public static int overview_activities_shortcut = 2131689663;
        public static int dashboard_subtitle = 2131689534;
        public static int dashboard_section_title = 2131689533;
        public static int dashboard_section_subtitle = 2131689532;
        public static int dashboard_open_profile = 2131689528;

        private string() {
        }
    }
    public static final class layout {

        public static int activity_login = 2131427359;
        public static int activity_project_selection = 2131427363;
        public static int activity_project_overview = 2131427362;
        public static int activity_profile = 2131427361;
        public static int activity_dashboard = 2131427356;
        public static int activity_edit = 2131427358;
        public static int activity_detail = 2131427357;
        public static int activity_main = 2131427360;

        public static int item_project_select = 2131427386;
        public static int item_work_activity = 2131427387;
        public static int item_activity = 2131427385;

        public static int dialog_add_activity = 2131427380;
        public static int dialog_add_work_activity = 2131427381;
        public static int dialog_edit_project_overview = 2131427382;

        private layout() {
        }
    }

    public static final class color {
        public static int black = 2131034151;
        public static int white = 2131035084;
        public static int gray = 2131034212;

        public static int text_primary = 2131035080;
        public static int text_secondary = 2131035081;
        public static int text_hint = 2131035079;

        public static int bg_dark_1 = 2131034148;
        public static int bg_dark_2 = 2131034149;
        public static int bg_dark_3 = 2131034150;

        public static int surface_card = 2131035072;

        public static int accent_blue = 2131034137;
        public static int accent_cyan = 2131034138;
        public static int accent_violet = 2131034141;

        public static int ripple_color = 2131035065;

        public static int workspace_background = 2131035085;
        public static int workspace_border = 2131035086;
        public static int workspace_ink = 2131035087;
        public static int workspace_muted = 2131035088;
        public static int workspace_primary = 2131035089;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_project_back = 2131165423;
        public static int ic_tcc_logo = 2131165425;
        public static int ic_eye = 2131165390;
        public static int ic_eye_off = 2131165391;
        public static int login_bg = 2131165432;
        public static int ic_lock_outline = 2131165395;
        public static int report = 2131165569;

        public static int bg_progress_track = 2131165343;
        public static int bg_progress_fill = 2131165342;
        public static int bg_status_active = 2131165347;
        public static int bg_status_inactive = 2131165350;
        public static int bg_status_complete = 2131165348;
        public static int bg_status_dot = 2131165349;
        public static int ic_chevron_right = 2131165381;
        public static int bg_download_card = 2131165321;
        public static int bg_download_icon = 2131165322;
        public static int ic_download = 2131165387;
        public static int bg_download_button = 2131165320;
        public static int bg_activity_dot = 2131165309;
        public static int pmc_building_complex = 2131165566;
        public static int bg_motivation_card = 2131165331;
        public static int project_building_complex = 2131165568;
        public static int bg_overview_card = 2131165334;
        public static int bg_overview_status = 2131165337;
        public static int ic_overview_architect = 2131165404;
        public static int architect_design = 2131165304;
        public static int bg_overview_architect = 2131165333;
        public static int developer_construction = 2131165371;
        public static int bg_overview_developer = 2131165335;
        public static int ic_overview_building = 2131165405;
        public static int ic_pmc_institution = 2131165422;
        public static int ic_pmc_factory = 2131165418;
        public static int ic_pmc_health = 2131165420;
        public static int ic_pmc_home = 2131165421;
        public static int ic_pmc_cost = 2131165417;
        public static int ic_pmc_globe = 2131165419;
        public static int bg_overview_pmc = 2131165336;
        public static int ic_overview_calendar = 2131165406;
        public static int ic_overview_clock = 2131165407;
        public static int ic_overview_more = 2131165412;
        public static int progress_line = 2131165567;
        public static int ic_overview_pin = 2131165413;
        public static int ic_overview_gear = 2131165410;
        public static int ic_overview_list = 2131165411;
        public static int bg_overview_action = 2131165332;
        public static int ic_arrow_back = 2131165372;
        public static int bg_project_seletction = 2131165345;
        public static int bg_overview_team = 2131165338;
        public static int ic_workspace_download = 2131165428;
        public static int ic_workspace_search = 2131165429;
        public static int bg_workspace_header = 2131165353;
        public static int bg_workspace_card = 2131165352;
        public static int ic_overview_team = 2131165415;
        public static int ic_contact_email = 2131165385;
        public static int ic_contact_phone = 2131165386;
        public static int bg_activity_card = 2131165307;
        public static int bg_activity_date = 2131165308;

        public static int img = 2131165430;
        public static int ic_contact_check = 2131165384;
        public static int ic_launcher_foreground = 2131165394;
        public static int ic_launcher_background = 2131165393;
        public static int ic_overview_report = 2131165414;
        public static int bg_activity_icon = 2131165310;
        public static int img_1 = 2131165431;

        public static int bg_add_activity = 2131165311;
        public static int bg_avatar_blue = 2131165312;
        public static int bg_blue_button = 2131165313;
        public static int bg_button_login = 2131165314;
        public static int bg_card_white = 2131165315;
        public static int bg_circle_light = 2131165316;
        public static int bg_dashboard = 2131165317;
        public static int bg_delete_button = 2131165318;
        public static int bg_dialog = 2131165319;
        public static int bg_edit_header_button = 2131165323;
        public static int bg_edit_text = 2131165324;
        public static int bg_input = 2131165325;
        public static int bg_input_light = 2131165326;
        public static int bg_line_blue = 2131165327;
        public static int bg_line_grey = 2131165328;
        public static int bg_login_top = 2131165329;
        public static int bg_logout_button = 2131165330;
        public static int bg_profile_avatar = 2131165339;
        public static int bg_profile_card = 2131165340;
        public static int bg_profile_circle = 2131165341;
        public static int bg_project_selection = 2131165344;
        public static int bg_search_light = 2131165346;
        public static int bg_white_card = 2131165351;
        public static int bg_workspace_header_action = 2131165354;
        public static int bg_workspace_icon = 2131165355;
        public static int bg_workspace_primary = 2131165356;
        public static int circle_progress = 2131165365;
        public static int ic_arrow_back_black = 2131165373;
        public static int ic_overview_edit = 2131165408;
        public static int ic_overview_flag = 2131165409;
        public static int ic_person_outline = 2131165416;
        public static int ic_tcc_logo1 = 2131165426;
        public static int ic_team_add = 2131165427;
        public static int logo_nobg = 2131165433;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int type_display = 2131100775;
        public static int type_hero = 2131100777;
        public static int type_heading = 2131100776;
        public static int type_title = 2131100778;
        public static int type_title_small = 2131100779;
        public static int type_body = 2131100772;
        public static int type_body_small = 2131100773;
        public static int type_caption = 2131100774;

        private dimen() {
        }
    }

    /* ---------------- MIPMAP ---------------- */

    public static final class mipmap {

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558402;
        public static int ic_launcher_foreground = 2131558401;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static int project_duration_days = 2131623937;

        private plurals() {
        }
    }

    /* ---------------- STYLE ---------------- */

    public static final class style {
        public static int Base_Theme_CurveMSI = 2131755096;
        public static int Theme_CurveMSI = 2131755692;

        public static int Widget_Curve_Button = 2131756098;

        public static int TextAppearance_Curve_Title = 2131755572;
        public static int TextAppearance_Curve_BodyLarge = 2131755570;
        public static int TextAppearance_Curve_Body = 2131755569;
        public static int TextAppearance_Curve_Caption = 2131755571;

        private style() {
        }
    }

    /* ---------------- XML RESOURCES ---------------- */

    public static final class xml {

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
