/*
 * Defines a fixed table of named integer identifiers as public static final int constants inside
 * the nested ResourceIds class, with no methods, no mutable state and no call order to respect.
 * Other code reads a value by its qualified name, AppResources.ResourceIds.NAME, and because every
 * field is a compile-time constant, the number is copied into the reading class when that class is
 * compiled. The 494 names run in ascending character-code order, with uppercase before lowercase.
 * The values rise by exactly one from 2131230720 to 2131231213 in that same order, so no two
 * constants share a value.
 */
package com.belrovo.mydoctor;

/**
 * The outer class declares no fields or methods of its own and serves only to enclose ResourceIds.
 * It is final, so it cannot be subclassed. It declares no constructor, so Java supplies the
 * default public one.
 */
public final class AppResources {
    /**
     * The class is static, so its constants are reached without any enclosing AppResources
     * instance. Each field is a constant expression of type int, so it can serve as a case label
     * in a switch statement. Readers receive the literal number at compile time rather than a
     * lookup at run time. If a value here changes, any class compiled against the old value keeps
     * the old number until it is recompiled.
     */
    public static final class ResourceIds {
        /**
         * This is the lowest value in the table, and every later value is this one plus the
         * field's zero-based position. For example, the eighth field, action0, sits at position 7
         * and holds 2131230720 + 7 = 2131230727. No constant is zero or negative.
         */
        public static final int ALT = 2131230720;
        public static final int CTRL = 2131230721;
        public static final int FUNCTION = 2131230722;
        public static final int META = 2131230723;
        public static final int SHIFT = 2131230724;
        public static final int SYM = 2131230725;
        /**
         * WeOffer is the last of the names that start with an uppercase letter. It comes before
         * action0 because ordering uses raw character codes, and 'W' (87) sorts below 'a' (97).
         * Its value, 2131230726, is one below action0's.
         */
        public static final int WeOffer = 2131230726;
        /**
         * action0 sorts ahead of action_bar because the digit '0' (48) has a lower code than the
         * underscore (95). The underscore is in turn lower than every lowercase letter, which
         * decides the ordering of many pairs further down.
         */
        public static final int action0 = 2131230727;
        public static final int action_bar = 2131230728;
        public static final int action_bar_activity_content = 2131230729;
        public static final int action_bar_container = 2131230730;
        public static final int action_bar_root = 2131230731;
        public static final int action_bar_spinner = 2131230732;
        public static final int action_bar_subtitle = 2131230733;
        public static final int action_bar_title = 2131230734;
        public static final int action_container = 2131230735;
        public static final int action_context_bar = 2131230736;
        public static final int action_delete = 2131230737;
        public static final int action_divider = 2131230738;
        public static final int action_edit = 2131230739;
        public static final int action_image = 2131230740;
        public static final int action_logout = 2131230741;
        public static final int action_menu_divider = 2131230742;
        public static final int action_menu_presenter = 2131230743;
        public static final int action_mode_bar = 2131230744;
        public static final int action_mode_bar_stub = 2131230745;
        public static final int action_mode_close_button = 2131230746;
        /**
         * action_text (2131230747) comes directly before actions (2131230748). At the first
         * differing character, '_' (95) ranks below 's' (115), even though "actions" is the
         * shorter name.
         */
        public static final int action_text = 2131230747;
        public static final int actions = 2131230748;
        public static final int activity_attach = 2131230749;
        public static final int activity_chooser_view_content = 2131230750;
        public static final int activity_consultation = 2131230751;
        /**
         * activity_historia3 and activity_historial differ only in their final character, and they
         * hold adjacent values, 2131230752 and 2131230753. Choosing the wrong one still compiles
         * and simply yields the neighbouring number. The digit '3' sorts before the letter 'l',
         * which is why historia3 comes first.
         */
        public static final int activity_historia3 = 2131230752;
        public static final int activity_historial = 2131230753;
        public static final int activity_initial = 2131230754;
        public static final int activity_login = 2131230755;
        public static final int activity_new_consultation = 2131230756;
        public static final int activity_purchase_resume = 2131230757;
        public static final int activity_register = 2131230758;
        public static final int activity_text = 2131230759;
        public static final int activity_update_app = 2131230760;
        public static final int add = 2131230761;
        public static final int adjust_height = 2131230762;
        public static final int adjust_width = 2131230763;
        public static final int alertTitle = 2131230764;
        public static final int all = 2131230765;
        public static final int always = 2131230766;
        public static final int async = 2131230767;
        public static final int auto = 2131230768;
        public static final int automatic = 2131230769;
        public static final int basic = 2131230770;
        public static final int beginning = 2131230771;
        public static final int blocking = 2131230772;
        public static final int bottom = 2131230773;
        public static final int box_count = 2131230774;
        /**
         * The button names form one run from button (2131230775) through buttonViewSeeChilds
         * (2131230788), 14 consecutive values. The shortest name, button, leads because a name
         * sorts before every longer name that begins with it.
         */
        public static final int button = 2131230775;
        public static final int buttonAccept = 2131230776;
        public static final int buttonAnswerDoctor = 2131230777;
        public static final int buttonBuy = 2131230778;
        public static final int buttonCancel = 2131230779;
        public static final int buttonContinue = 2131230780;
        public static final int buttonLogin = 2131230781;
        public static final int buttonPanel = 2131230782;
        public static final int buttonPrivateConsultation = 2131230783;
        public static final int buttonRegister = 2131230784;
        public static final int buttonSend = 2131230785;
        public static final int buttonUpdate = 2131230786;
        public static final int buttonUse = 2131230787;
        public static final int buttonViewSeeChilds = 2131230788;
        public static final int cancel_action = 2131230789;
        public static final int cancel_button = 2131230790;
        public static final int center = 2131230791;
        public static final int center_horizontal = 2131230792;
        public static final int center_vertical = 2131230793;
        public static final int chains = 2131230794;
        /**
         * checkbox (2131230795) and checkboxInvoice (2131230796) are separate constants that share
         * a prefix. Code matching names by prefix would pick up both. Code comparing values gets
         * two distinct numbers one apart.
         */
        public static final int checkbox = 2131230795;
        public static final int checkboxInvoice = 2131230796;
        public static final int checkboxLegalConditions = 2131230797;
        public static final int checkboxPrivacityPolicy = 2131230798;
        public static final int checkboxPrivateInsurance = 2131230799;
        public static final int checkboxSmoker = 2131230800;
        /**
         * As a check of the position rule: chronometer is the field at position 81, so its value
         * is 2131230720 + 81 = 2131230801.
         */
        public static final int chronometer = 2131230801;
        public static final int clip_horizontal = 2131230802;
        public static final int clip_vertical = 2131230803;
        public static final int collapseActionView = 2131230804;
        public static final int com_facebook_body_frame = 2131230805;
        public static final int com_facebook_button_xout = 2131230806;
        public static final int com_facebook_device_auth_instructions = 2131230807;
        public static final int com_facebook_fragment_container = 2131230808;
        public static final int com_facebook_login_fragment_progress_bar = 2131230809;
        public static final int com_facebook_smart_instructions_0 = 2131230810;
        public static final int com_facebook_smart_instructions_or = 2131230811;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230812;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131230813;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230814;
        public static final int confirmation_code = 2131230815;
        public static final int container = 2131230816;
        public static final int content = 2131230817;
        public static final int contentPanel = 2131230818;
        public static final int content_children = 2131230819;
        public static final int content_main = 2131230820;
        public static final int coordinator = 2131230821;
        public static final int custom = 2131230822;
        public static final int customPanel = 2131230823;
        public static final int dark = 2131230824;
        public static final int decor_content_parent = 2131230825;
        public static final int default_activity_button = 2131230826;
        public static final int design_bottom_sheet = 2131230827;
        public static final int design_menu_item_action_area = 2131230828;
        public static final int design_menu_item_action_area_stub = 2131230829;
        public static final int design_menu_item_text = 2131230830;
        public static final int design_navigation_view = 2131230831;
        public static final int disableHome = 2131230832;
        public static final int display_always = 2131230833;
        public static final int drawer_layout = 2131230834;
        /**
         * editBirthDate (2131230835) and editTextBirthDate (2131230839) are two unrelated
         * constants four apart, not aliases for each other. Because both are plain ints, passing
         * one where the other was meant raises no compile error.
         */
        public static final int editBirthDate = 2131230835;
        /**
         * The editText names form an unbroken run of 27 constants, from editTextAddress
         * (2131230836) to editTextZipCodeInvoice (2131230862). Sorting keeps every name with a
         * shared prefix together, so a block like this can be scanned as a whole.
         */
        public static final int editTextAddress = 2131230836;
        public static final int editTextAddressInvoice = 2131230837;
        public static final int editTextAllergy = 2131230838;
        public static final int editTextBirthDate = 2131230839;
        public static final int editTextChildreNum = 2131230840;
        public static final int editTextComment = 2131230841;
        public static final int editTextConsultation = 2131230842;
        public static final int editTextDNI = 2131230843;
        public static final int editTextEmail = 2131230844;
        public static final int editTextFamiliHistory = 2131230845;
        public static final int editTextHabits = 2131230846;
        public static final int editTextMedicalHistory = 2131230847;
        public static final int editTextName = 2131230848;
        public static final int editTextOtherMedicalData = 2131230849;
        /**
         * editTextPassword (2131230850), editTextPassword2 (2131230851) and editTextPwd
         * (2131230855) are three distinct values. A trailing digit or a shortened spelling gives
         * an entirely separate constant.
         */
        public static final int editTextPassword = 2131230850;
        public static final int editTextPassword2 = 2131230851;
        public static final int editTextPhone = 2131230852;
        public static final int editTextPlaceOfBirth = 2131230853;
        public static final int editTextProfession = 2131230854;
        public static final int editTextPwd = 2131230855;
        public static final int editTextRegularMedication = 2131230856;
        public static final int editTextSurname = 2131230857;
        public static final int editTextSurname2 = 2131230858;
        public static final int editTextTelephone = 2131230859;
        public static final int editTextVaccineSchedule = 2131230860;
        public static final int editTextZipCode = 2131230861;
        public static final int editTextZipCodeInvoice = 2131230862;
        /**
         * edit_query (2131230863) follows the editText block, not editBirthDate. After "edit", the
         * compared characters are 'B' (66), 'T' (84) and '_' (95), so all names beginning "editB"
         * and "editT" sort ahead of it.
         */
        public static final int edit_query = 2131230863;
        public static final int end = 2131230864;
        public static final int end_padder = 2131230865;
        public static final int enterAlways = 2131230866;
        public static final int enterAlwaysCollapsed = 2131230867;
        public static final int exitUntilCollapsed = 2131230868;
        public static final int expand_activities_button = 2131230869;
        public static final int expanded_menu = 2131230870;
        public static final int fab = 2131230871;
        public static final int fill = 2131230872;
        public static final int fill_horizontal = 2131230873;
        public static final int fill_vertical = 2131230874;
        public static final int filled = 2131230875;
        public static final int fixed = 2131230876;
        public static final int forever = 2131230877;
        public static final int frameLayout = 2131230878;
        public static final int ghost_view = 2131230879;
        public static final int group_divider = 2131230880;
        public static final int home = 2131230881;
        public static final int homeAsUp = 2131230882;
        public static final int horizontal = 2131230883;
        public static final int icon = 2131230884;
        public static final int icon_group = 2131230885;
        public static final int icon_only = 2131230886;
        public static final int ifRoom = 2131230887;
        public static final int image = 2131230888;
        /**
         * imageView through imageView4 hold 2131230889 to 2131230892, and imageViewAddMultimedia
         * follows at 2131230893. Digits (48 to 57) sort below uppercase letters (65 to 90), so
         * numbered variants always precede lettered suffixes on the same stem.
         */
        public static final int imageView = 2131230889;
        public static final int imageView2 = 2131230890;
        public static final int imageView3 = 2131230891;
        public static final int imageView4 = 2131230892;
        public static final int imageViewAddMultimedia = 2131230893;
        public static final int imageViewArrow = 2131230894;
        public static final int imageViewBack = 2131230895;
        public static final int imageViewBanner = 2131230896;
        public static final int imageViewBlog = 2131230897;
        public static final int imageViewBlog1 = 2131230898;
        public static final int imageViewBlog2 = 2131230899;
        public static final int imageViewConsultationType = 2131230900;
        public static final int imageViewDoctor = 2131230901;
        public static final int imageViewDoctor2 = 2131230902;
        public static final int imageViewFacebook = 2131230903;
        public static final int imageViewIcon = 2131230904;
        public static final int imageViewInstagram = 2131230905;
        public static final int imageViewInstruccion = 2131230906;
        public static final int imageViewNext = 2131230907;
        public static final int imageViewPatient = 2131230908;
        public static final int imageViewPatient2 = 2131230909;
        public static final int imageViewPremium = 2131230910;
        public static final int imageViewProfile = 2131230911;
        public static final int imageViewTwitter = 2131230912;
        public static final int imageViewYoutube = 2131230913;
        public static final int indicator = 2131230914;
        public static final int info = 2131230915;
        public static final int inline = 2131230916;
        public static final int italic = 2131230917;
        public static final int item_touch_helper_previous_elevation = 2131230918;
        public static final int labeled = 2131230919;
        public static final int large = 2131230920;
        public static final int largeLabel = 2131230921;
        public static final int layoutAddChildren = 2131230922;
        public static final int layoutAnswer = 2131230923;
        public static final int layoutAnswer2 = 2131230924;
        public static final int layoutInformation = 2131230925;
        public static final int layoutQuestion2 = 2131230926;
        public static final int left = 2131230927;
        public static final int light = 2131230928;
        /**
         * line1 (2131230929) and line3 (2131230930) are only one apart. A value depends on a
         * name's sorted position, not on any digit inside the name.
         */
        public static final int line1 = 2131230929;
        public static final int line3 = 2131230930;
        public static final int linearAttached = 2131230931;
        public static final int linearAttached2 = 2131230932;
        public static final int linearBlog1 = 2131230933;
        public static final int linearBlog2 = 2131230934;
        public static final int linearButtons = 2131230935;
        public static final int linearCorporateConsultations = 2131230936;
        public static final int linearInvoice = 2131230937;
        public static final int linearLoginSocial = 2131230938;
        public static final int linearPack = 2131230939;
        public static final int linearWoman = 2131230940;
        public static final int listMode = 2131230941;
        public static final int list_item = 2131230942;
        public static final int login_button = 2131230943;
        public static final int masked = 2131230944;
        public static final int media_actions = 2131230945;
        public static final int menu_group_profile = 2131230946;
        public static final int message = 2131230947;
        public static final int middle = 2131230948;
        public static final int mini = 2131230949;
        public static final int mtrl_child_content_container = 2131230950;
        public static final int mtrl_internal_children_alpha_tag = 2131230951;
        public static final int multiply = 2131230952;
        public static final int nav_consultation = 2131230953;
        public static final int nav_cover = 2131230954;
        public static final int nav_help = 2131230955;
        public static final int nav_packs = 2131230956;
        public static final int nav_profile = 2131230957;
        /**
         * nav_view (2131230958) is immediately followed by nav_view_container (2131230959),
         * another case where the longer name that extends a shorter one takes the very next value.
         */
        public static final int nav_view = 2131230958;
        public static final int nav_view_container = 2131230959;
        public static final int navigation_header_container = 2131230960;
        public static final int never = 2131230961;
        public static final int never_display = 2131230962;
        public static final int none = 2131230963;
        public static final int normal = 2131230964;
        public static final int notification_background = 2131230965;
        public static final int notification_main_column = 2131230966;
        public static final int notification_main_column_container = 2131230967;
        public static final int open_graph = 2131230968;
        public static final int outline = 2131230969;
        public static final int packed = 2131230970;
        public static final int page = 2131230971;
        public static final int pager = 2131230972;
        public static final int parallax = 2131230973;
        public static final int parent = 2131230974;
        public static final int parentPanel = 2131230975;
        public static final int parent_matrix = 2131230976;
        public static final int pin = 2131230977;
        /**
         * progressBar (2131230978) and progress_bar (2131230979) differ only in case and one
         * underscore, yet they are two constants with different values. 'B' (66) sorts before '_'
         * (95), which places progressBar first.
         */
        public static final int progressBar = 2131230978;
        public static final int progress_bar = 2131230979;
        public static final int progress_circular = 2131230980;
        public static final int progress_horizontal = 2131230981;
        /**
         * radio (2131230982) and radioGroup (2131230983) follow the same prefix rule. They are
         * unrelated as far as this table is concerned, because each field is just an independent
         * int.
         */
        public static final int radio = 2131230982;
        public static final int radioGroup = 2131230983;
        public static final int radioPremium = 2131230984;
        public static final int radioStandart = 2131230985;
        public static final int ratingBar = 2131230986;
        public static final int recyclerView = 2131230987;
        public static final int relativeButtons = 2131230988;
        public static final int relativeDoctors = 2131230989;
        public static final int relativeDoctors2 = 2131230990;
        public static final int relativeNewConsultation = 2131230991;
        public static final int relativeSocial = 2131230992;
        public static final int right = 2131230993;
        public static final int right_icon = 2131230994;
        public static final int right_side = 2131230995;
        public static final int save_image_matrix = 2131230996;
        public static final int save_non_transition_alpha = 2131230997;
        public static final int save_scale_type = 2131230998;
        /**
         * screen holds 2131230999 and scroll holds 2131231000. The step across that round number
         * is still exactly one, so the one-step spacing holds throughout with no reserved gaps.
         */
        public static final int screen = 2131230999;
        public static final int scroll = 2131231000;
        public static final int scrollIndicatorDown = 2131231001;
        public static final int scrollIndicatorUp = 2131231002;
        public static final int scrollView = 2131231003;
        public static final int scrollable = 2131231004;
        public static final int search_badge = 2131231005;
        public static final int search_bar = 2131231006;
        public static final int search_button = 2131231007;
        public static final int search_close_btn = 2131231008;
        public static final int search_edit_frame = 2131231009;
        public static final int search_go_btn = 2131231010;
        public static final int search_mag_icon = 2131231011;
        public static final int search_plate = 2131231012;
        public static final int search_src_text = 2131231013;
        public static final int search_voice_btn = 2131231014;
        public static final int select_dialog_listview = 2131231015;
        public static final int selected = 2131231016;
        public static final int shortcut = 2131231017;
        public static final int showCustom = 2131231018;
        public static final int showHome = 2131231019;
        public static final int showTitle = 2131231020;
        public static final int sign_in_button = 2131231021;
        public static final int small = 2131231022;
        public static final int smallLabel = 2131231023;
        public static final int snackbar_action = 2131231024;
        public static final int snackbar_text = 2131231025;
        public static final int snap = 2131231026;
        public static final int snapMargins = 2131231027;
        public static final int spacer = 2131231028;
        public static final int spacer_to_bottom = 2131231029;
        /**
         * The spinner names form a run of 22 constants from spinnerAbortions (2131231030) to
         * spinnerWeight (2131231051). A value can be tested for membership in this run with two
         * comparisons only while the names stay sorted and the values stay consecutive.
         */
        public static final int spinnerAbortions = 2131231030;
        public static final int spinnerCity = 2131231031;
        public static final int spinnerCityInvoice = 2131231032;
        public static final int spinnerCivilState = 2131231033;
        public static final int spinnerCountry = 2131231034;
        public static final int spinnerCountryInvoice = 2131231035;
        public static final int spinnerHeight = 2131231036;
        public static final int spinnerMenarche = 2131231037;
        public static final int spinnerMenopause = 2131231038;
        public static final int spinnerNewBorns = 2131231039;
        public static final int spinnerPatient = 2131231040;
        public static final int spinnerPregnacies = 2131231041;
        public static final int spinnerProvince = 2131231042;
        public static final int spinnerProvinceInvoice = 2131231043;
        public static final int spinnerRace = 2131231044;
        public static final int spinnerSex = 2131231045;
        public static final int spinnerSkin = 2131231046;
        public static final int spinnerSpeciality = 2131231047;
        public static final int spinnerSpecialitySuper = 2131231048;
        public static final int spinnerSportHabits = 2131231049;
        public static final int spinnerStudies = 2131231050;
        public static final int spinnerWeight = 2131231051;
        public static final int split_action_bar = 2131231052;
        public static final int spread = 2131231053;
        public static final int spread_inside = 2131231054;
        public static final int src_atop = 2131231055;
        public static final int src_in = 2131231056;
        public static final int src_over = 2131231057;
        public static final int standard = 2131231058;
        public static final int start = 2131231059;
        public static final int status_bar_latest_event_content = 2131231060;
        public static final int stretch = 2131231061;
        public static final int submenuarrow = 2131231062;
        public static final int submit_area = 2131231063;
        public static final int swipeRefreshLayout = 2131231064;
        public static final int tabMode = 2131231065;
        public static final int tag_transition_group = 2131231066;
        public static final int tag_unhandled_key_event_manager = 2131231067;
        public static final int tag_unhandled_key_listeners = 2131231068;
        /**
         * text (2131231069) and text2 (2131231070) precede the textInput names. The shorter name,
         * and then its digit variant, come first, following the character-code order.
         */
        public static final int text = 2131231069;
        public static final int text2 = 2131231070;
        /**
         * textInputEmail (2131231076) and editTextEmail (2131230844) have similar names but are
         * 232 apart. The table itself links the two in no way.
         */
        public static final int textInputAddress = 2131231071;
        public static final int textInputAddressInvoice = 2131231072;
        public static final int textInputBirthDate = 2131231073;
        public static final int textInputChildrenNum = 2131231074;
        public static final int textInputDNI = 2131231075;
        public static final int textInputEmail = 2131231076;
        public static final int textInputName = 2131231077;
        public static final int textInputPassword = 2131231078;
        public static final int textInputPassword2 = 2131231079;
        public static final int textInputPhone = 2131231080;
        public static final int textInputPlaceOfeBirth = 2131231081;
        public static final int textInputProfession = 2131231082;
        public static final int textInputSurname = 2131231083;
        public static final int textInputSurname2 = 2131231084;
        public static final int textInputTelephone = 2131231085;
        public static final int textInputZipCode = 2131231086;
        public static final int textInputZipCodeInvoice = 2131231087;
        public static final int textSpacerNoButtons = 2131231088;
        public static final int textSpacerNoTitle = 2131231089;
        public static final int textStart = 2131231090;
        /**
         * textView opens the largest prefix run, 93 constants from 2131231091 up to textViewWeight
         * at 2131231183. Adding a name inside this run would move every later value up by one.
         */
        public static final int textView = 2131231091;
        public static final int textView2 = 2131231092;
        public static final int textViewAbortions = 2131231093;
        public static final int textViewAddChildren = 2131231094;
        public static final int textViewAddress = 2131231095;
        public static final int textViewAllergy = 2131231096;
        public static final int textViewAnswer = 2131231097;
        /**
         * textViewAnswer (2131231097), textViewAnswer2 (2131231098) and textViewAnswerDate
         * (2131231099) show the digit variant sorting before the lettered extension on the same
         * stem.
         */
        public static final int textViewAnswer2 = 2131231098;
        public static final int textViewAnswerDate = 2131231099;
        public static final int textViewAnswerDate2 = 2131231100;
        public static final int textViewBirthDate = 2131231101;
        public static final int textViewBlog1 = 2131231102;
        public static final int textViewBlog2 = 2131231103;
        public static final int textViewCharComment = 2131231104;
        public static final int textViewCharConsultation = 2131231105;
        public static final int textViewCity = 2131231106;
        public static final int textViewCityInvoice = 2131231107;
        public static final int textViewCivilState = 2131231108;
        public static final int textViewComment = 2131231109;
        public static final int textViewComment2 = 2131231110;
        public static final int textViewConditions = 2131231111;
        public static final int textViewConsultationId = 2131231112;
        public static final int textViewConsultationSpeciality = 2131231113;
        public static final int textViewConsultationType = 2131231114;
        public static final int textViewContact = 2131231115;
        public static final int textViewCorporateConsultations = 2131231116;
        public static final int textViewCountry = 2131231117;
        public static final int textViewDNI = 2131231118;
        public static final int textViewDate = 2131231119;
        public static final int textViewDescription = 2131231120;
        public static final int textViewDoctorIdAnswer1 = 2131231121;
        public static final int textViewDoctorIdAnswer2 = 2131231122;
        public static final int textViewDoctorName = 2131231123;
        public static final int textViewDoctorNameAnswer1 = 2131231124;
        public static final int textViewDoctorNameAnswer2 = 2131231125;
        public static final int textViewEmail = 2131231126;
        public static final int textViewFAQ = 2131231127;
        public static final int textViewFamilyHistory = 2131231128;
        public static final int textViewForgotPwd = 2131231129;
        public static final int textViewHabit = 2131231130;
        public static final int textViewHeight = 2131231131;
        public static final int textViewInvoiceAddress = 2131231132;
        public static final int textViewLicense = 2131231133;
        public static final int textViewMedicalHistory = 2131231134;
        public static final int textViewMenarche = 2131231135;
        public static final int textViewMenopause = 2131231136;
        public static final int textViewMultimediaSize = 2131231137;
        public static final int textViewMyDoctor = 2131231138;
        public static final int textViewName = 2131231139;
        public static final int textViewNewBorns = 2131231140;
        public static final int textViewNumChilds = 2131231141;
        public static final int textViewNumConsultation = 2131231142;
        public static final int textViewNumConsultationCorporate = 2131231143;
        public static final int textViewNumConsultationPremium = 2131231144;
        public static final int textViewNumConsultationPremiumCorporate = 2131231145;
        public static final int textViewOtherClinicalData = 2131231146;
        public static final int textViewOwnConsultations = 2131231147;
        public static final int textViewPatient = 2131231148;
        public static final int textViewPlaceOfBirth = 2131231149;
        public static final int textViewPregnacies = 2131231150;
        public static final int textViewPrice = 2131231151;
        public static final int textViewPrivacityPolicity = 2131231152;
        public static final int textViewPrivateConsultation = 2131231153;
        public static final int textViewPrivateInsurance = 2131231154;
        public static final int textViewPrivatePolicy = 2131231155;
        public static final int textViewProfession = 2131231156;
        public static final int textViewProvince = 2131231157;
        public static final int textViewProvinceInvoice = 2131231158;
        public static final int textViewQuestion = 2131231159;
        public static final int textViewQuestion2 = 2131231160;
        public static final int textViewQuestionDate = 2131231161;
        public static final int textViewQuestionDate2 = 2131231162;
        public static final int textViewRace = 2131231163;
        public static final int textViewRating = 2131231164;
        public static final int textViewRegularMedication = 2131231165;
        public static final int textViewSeparator = 2131231166;
        public static final int textViewSex = 2131231167;
        public static final int textViewSize = 2131231168;
        public static final int textViewSkin = 2131231169;
        public static final int textViewSmoker = 2131231170;
        public static final int textViewSpeciality = 2131231171;
        public static final int textViewSpecialityAnswer1 = 2131231172;
        public static final int textViewSpecialityAnswer2 = 2131231173;
        public static final int textViewSpecialitySuper = 2131231174;
        public static final int textViewSport = 2131231175;
        public static final int textViewStudies = 2131231176;
        public static final int textViewTelephone = 2131231177;
        public static final int textViewTermsUse = 2131231178;
        public static final int textViewTitle = 2131231179;
        public static final int textViewVaccineSchedule = 2131231180;
        public static final int textViewVersion = 2131231181;
        public static final int textViewWeb = 2131231182;
        public static final int textViewWeight = 2131231183;
        /**
         * text_input_password_toggle (2131231184) sits between textViewWeight and
         * textinput_counter. The comparison is case-sensitive: at the fifth character, 'V' (86) <
         * '_' (95) < 'i' (105), so names that look alike when lowercased end up far apart.
         */
        public static final int text_input_password_toggle = 2131231184;
        public static final int textinput_counter = 2131231185;
        public static final int textinput_error = 2131231186;
        public static final int textinput_helper_text = 2131231187;
        /**
         * time (2131231188) comes before title (2131231189) because 'm' sorts below 't'. Names
         * this short still follow the same whole-string ordering as the long ones.
         */
        public static final int time = 2131231188;
        public static final int title = 2131231189;
        public static final int titleDividerNoCustom = 2131231190;
        public static final int title_template = 2131231191;
        public static final int toolbar = 2131231192;
        public static final int top = 2131231193;
        public static final int topPanel = 2131231194;
        public static final int touch_outside = 2131231195;
        public static final int transition_current_scene = 2131231196;
        public static final int transition_layout_save = 2131231197;
        public static final int transition_position = 2131231198;
        public static final int transition_scene_layoutid_cache = 2131231199;
        public static final int transition_transform = 2131231200;
        /**
         * uniform, unknown and unlabeled hold 2131231201 to 2131231203. Like every entry, they are
         * plain int constants with no type distinguishing them from the rest of the table.
         */
        public static final int uniform = 2131231201;
        public static final int unknown = 2131231202;
        public static final int unlabeled = 2131231203;
        public static final int up = 2131231204;
        public static final int useLogo = 2131231205;
        public static final int vertical = 2131231206;
        public static final int view_offset_helper = 2131231207;
        public static final int visible = 2131231208;
        public static final int webView = 2131231209;
        public static final int wide = 2131231210;
        public static final int withText = 2131231211;
        public static final int wrap = 2131231212;
        /**
         * This is the highest value in the table, 2131230720 + 493, the 494th constant. It remains
         * 16252434 below Integer.MAX_VALUE (2147483647). Keeping both the sorted order and the
         * one-step spacing when a name is added means renumbering every constant after it. Since
         * values are inlined at compile time, every class that reads them must then be recompiled.
         */
        public static final int wrap_content = 2131231213;
    }
}
