/*
 * Maps names to fixed int identifiers held in public static final fields. Most fields have literal
 * values, so javac inlines them into the classes that read them. Four are blank finals filled in
 * by the static initializer at the end, so they are read at run time and cannot serve as switch
 * case labels. Reading one of those four from another class triggers this class's initialization.
 * All values, the late four included, are distinct and rise in declaration order.
 */
package app.certificate;

public final class ViewIdRes {
    /**
     * The action_bar fields through action_context_bar form an unbroken run, 2131296296 to
     * 2131296304; after that the values rise with gaps.
     */
    public static final int action_bar = 2131296296;
    public static final int action_bar_activity_content = 2131296297;
    public static final int action_bar_container = 2131296298;
    public static final int action_bar_root = 2131296299;
    public static final int action_bar_spinner = 2131296300;
    public static final int action_bar_subtitle = 2131296301;
    public static final int action_bar_title = 2131296302;
    public static final int action_container = 2131296303;
    public static final int action_context_bar = 2131296304;
    public static final int action_divider = 2131296307;
    public static final int action_image = 2131296309;
    public static final int action_menu_divider = 2131296312;
    public static final int action_menu_presenter = 2131296313;
    public static final int action_mode_bar = 2131296314;
    public static final int action_mode_bar_stub = 2131296315;
    public static final int action_mode_close_button = 2131296316;
    public static final int action_text = 2131296320;
    public static final int actions = 2131296322;
    public static final int activity_chooser_view_content = 2131296323;
    public static final int add = 2131296324;
    public static final int alertTitle = 2131296326;
    public static final int async = 2131296332;
    public static final int auto = 2131296333;
    public static final int blocking = 2131296335;
    public static final int bottom = 2131296338;
    public static final int buttonPanel = 2131296354;
    public static final int cancel_button = 2131296359;
    public static final int center = 2131296362;
    /**
     * Blank final, so it gets 2131296366 from the static initializer, one below checkBoxShowPin's
     * 2131296367; because it is not a constant variable, a case label such as
     * ViewIdRes.checkBoxShow will not compile.
     */
    public static final int checkBoxShow;
    public static final int checkBoxShowPin = 2131296367;
    public static final int checkbox = 2131296368;
    public static final int chronometer = 2131296369;
    public static final int container = 2131296377;
    public static final int content = 2131296380;
    public static final int contentPanel = 2131296381;
    public static final int coordinator = 2131296383;
    public static final int custom = 2131296388;
    public static final int customPanel = 2131296389;
    public static final int decor_content_parent = 2131296391;
    public static final int default_activity_button = 2131296392;
    /**
     * The five design_ fields are consecutive, 2131296396 to 2131296400.
     */
    public static final int design_bottom_sheet = 2131296396;
    public static final int design_menu_item_action_area = 2131296397;
    public static final int design_menu_item_action_area_stub = 2131296398;
    public static final int design_menu_item_text = 2131296399;
    public static final int design_navigation_view = 2131296400;
    public static final int dnie30 = 2131296407;
    public static final int editTextNewPin = 2131296414;
    public static final int editTextOldPin = 2131296415;
    /**
     * Blank final, later set to 2131296416, which fills the gap between editTextOldPin
     * (2131296415) and editTextRequestCan (2131296417) and so keeps the values in declaration
     * order.
     */
    public static final int editTextPassword;
    public static final int editTextRequestCan = 2131296417;
    /**
     * Blank final, later set to 2131296418, between editTextRequestCan (2131296417) and edit_query
     * (2131296419).
     */
    public static final int editTextRequestPin;
    public static final int edit_query = 2131296419;
    public static final int end = 2131296423;
    public static final int expand_activities_button = 2131296430;
    public static final int expanded_menu = 2131296431;
    public static final int fill = 2131296440;
    public static final int filled = 2131296443;
    /**
     * fingerprint_container through fingerprint_status take 2131296444 to 2131296447, and fixed
     * follows at 2131296448.
     */
    public static final int fingerprint_container = 2131296444;
    public static final int fingerprint_description = 2131296445;
    public static final int fingerprint_icon = 2131296446;
    public static final int fingerprint_status = 2131296447;
    public static final int fixed = 2131296448;
    public static final int forever = 2131296453;
    public static final int ghost_view = 2131296455;
    public static final int group_divider = 2131296456;
    public static final int home = 2131296458;
    public static final int icon = 2131296460;
    public static final int icon_group = 2131296461;
    public static final int image = 2131296487;
    public static final int info = 2131296494;
    public static final int italic = 2131296498;
    public static final int item_touch_helper_previous_elevation = 2131296500;
    public static final int labeled = 2131296501;
    public static final int largeLabel = 2131296502;
    public static final int left = 2131296503;
    public static final int line1 = 2131296504;
    public static final int line3 = 2131296505;
    public static final int listMode = 2131296506;
    public static final int list_item = 2131296509;
    public static final int masked = 2131296513;
    public static final int message = 2131296516;
    public static final int mini = 2131296518;
    public static final int mtrl_child_content_container = 2131296522;
    public static final int mtrl_internal_children_alpha_tag = 2131296523;
    public static final int multiply = 2131296524;
    public static final int navigation_header_container = 2131296525;
    public static final int none = 2131296532;
    public static final int normal = 2131296533;
    public static final int notification_background = 2131296534;
    public static final int notification_main_column = 2131296535;
    public static final int notification_main_column_container = 2131296536;
    public static final int ok_button = 2131296540;
    public static final int outline = 2131296544;
    public static final int parallax = 2131296551;
    public static final int parentPanel = 2131296552;
    public static final int parent_matrix = 2131296553;
    /**
     * Blank final, later set to 2131296554, one above parent_matrix (2131296553) and one below pin
     * (2131296555).
     */
    public static final int password_edit;
    public static final int pin = 2131296555;
    public static final int progress_circular = 2131296558;
    public static final int progress_horizontal = 2131296559;
    public static final int radio = 2131296566;
    public static final int right = 2131296572;
    public static final int right_icon = 2131296573;
    public static final int right_side = 2131296574;
    public static final int save_image_matrix = 2131296577;
    public static final int save_non_transition_alpha = 2131296578;
    public static final int save_scale_type = 2131296579;
    public static final int screen = 2131296580;
    public static final int scrollIndicatorDown = 2131296582;
    public static final int scrollIndicatorUp = 2131296583;
    public static final int scrollView = 2131296584;
    public static final int scrollable = 2131296585;
    public static final int search_badge = 2131296587;
    public static final int search_bar = 2131296588;
    public static final int search_button = 2131296589;
    public static final int search_close_btn = 2131296590;
    public static final int search_edit_frame = 2131296591;
    /**
     * The search_ fields from search_go_btn to search_voice_btn are consecutive, 2131296592 to
     * 2131296596, continuing the run that starts at search_badge (2131296587).
     */
    public static final int search_go_btn = 2131296592;
    public static final int search_mag_icon = 2131296593;
    public static final int search_plate = 2131296594;
    public static final int search_src_text = 2131296595;
    public static final int search_voice_btn = 2131296596;
    public static final int select_dialog_listview = 2131296598;
    public static final int selected = 2131296599;
    public static final int shortcut = 2131296602;
    public static final int smallLabel = 2131296606;
    public static final int snackbar_action = 2131296607;
    public static final int snackbar_text = 2131296608;
    public static final int spacer = 2131296611;
    public static final int split_action_bar = 2131296613;
    public static final int src_atop = 2131296614;
    public static final int src_in = 2131296615;
    public static final int src_over = 2131296616;
    public static final int start = 2131296617;
    public static final int stretch = 2131296619;
    public static final int submenuarrow = 2131296621;
    public static final int submit_area = 2131296622;
    public static final int tabMode = 2131296624;
    public static final int tag_transition_group = 2131296635;
    public static final int tag_unhandled_key_event_manager = 2131296636;
    public static final int tag_unhandled_key_listeners = 2131296637;
    public static final int text = 2131296641;
    public static final int text2 = 2131296642;
    public static final int textSpacerNoButtons = 2131296643;
    public static final int textSpacerNoTitle = 2131296644;
    public static final int text_input_password_toggle = 2131296652;
    public static final int textinput_counter = 2131296653;
    public static final int textinput_error = 2131296654;
    public static final int textinput_helper_text = 2131296655;
    public static final int time = 2131296659;
    public static final int title = 2131296661;
    public static final int titleDividerNoCustom = 2131296662;
    public static final int title_template = 2131296663;
    public static final int top = 2131296669;
    public static final int topPanel = 2131296670;
    public static final int touch_outside = 2131296671;
    /**
     * The five transition_ fields are consecutive, 2131296672 to 2131296676.
     */
    public static final int transition_current_scene = 2131296672;
    public static final int transition_layout_save = 2131296673;
    public static final int transition_position = 2131296674;
    public static final int transition_scene_layoutid_cache = 2131296675;
    public static final int transition_transform = 2131296676;
    public static final int uniform = 2131296677;
    public static final int unlabeled = 2131296678;
    public static final int up = 2131296679;
    public static final int view_offset_helper = 2131296683;
    public static final int visible = 2131296687;
    public static final int wrap_content = 2131296692;

    static {
        // Each blank final must be assigned exactly once here or the class fails to compile. These
        // assignments run once, when the class is initialized. Reading a literal field from
        // another class does not start that initialization, since its value is already inlined.
        checkBoxShow = 2131296366;
        // These assignments do not follow declaration order, since editTextRequestPin is set
        // before editTextPassword. None of them reads another field, so their order has no effect
        // on the values.
        editTextRequestPin = 2131296418;
        editTextPassword = 2131296416;
        password_edit = 2131296554;
    }
}
