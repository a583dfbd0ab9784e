/*
 * Lists named int constants in a final class with no methods or instance state. Values rise with
 * each declaration from 0x7f090028 to 0x7f0901b4 and never repeat, but the run has gaps and is not
 * contiguous. Five names, cancel_button, fingerprint_container, fingerprint_icon,
 * fingerprint_status and ok_button, are blank finals assigned in the static block. The rest carry
 * initializers and are compile-time constants, which other classes copy in when they are compiled.
 */
package app.fingerprint.ui;

public final class ViewResources {
    /**
     * action_bar through action_context_bar take 0x7f090028 to 0x7f090030 by one per line; after
     * that the gaps begin, and action_divider jumps to 0x7f090033.
     */
    public static final int action_bar = 0x7f090028;
    public static final int action_bar_activity_content = 0x7f090029;
    public static final int action_bar_container = 0x7f09002a;
    public static final int action_bar_root = 0x7f09002b;
    public static final int action_bar_spinner = 0x7f09002c;
    public static final int action_bar_subtitle = 0x7f09002d;
    public static final int action_bar_title = 0x7f09002e;
    public static final int action_container = 0x7f09002f;
    public static final int action_context_bar = 0x7f090030;
    public static final int action_divider = 0x7f090033;
    public static final int action_image = 0x7f090035;
    public static final int action_menu_divider = 0x7f090038;
    public static final int action_menu_presenter = 0x7f090039;
    public static final int action_mode_bar = 0x7f09003a;
    public static final int action_mode_bar_stub = 0x7f09003b;
    public static final int action_mode_close_button = 0x7f09003c;
    public static final int action_text = 0x7f090040;
    public static final int actions = 0x7f090042;
    public static final int activity_chooser_view_content = 0x7f090043;
    public static final int add = 0x7f090044;
    public static final int alertTitle = 0x7f090046;
    public static final int async = 0x7f09004c;
    public static final int blocking = 0x7f09004f;
    public static final int bottom = 0x7f090052;
    public static final int buttonPanel = 0x7f090062;
    /**
     * Blank final: it has no value at compile time, so it cannot be a switch case label, and a
     * reader loads this class to get the 0x7f090067 assigned below.
     */
    public static final int cancel_button;
    public static final int checkbox = 0x7f090070;
    public static final int chronometer = 0x7f090071;
    public static final int content = 0x7f09007c;
    public static final int contentPanel = 0x7f09007d;
    public static final int custom = 0x7f090084;
    public static final int customPanel = 0x7f090085;
    public static final int decor_content_parent = 0x7f090087;
    public static final int default_activity_button = 0x7f090088;
    public static final int edit_query = 0x7f0900a3;
    public static final int end = 0x7f0900a7;
    public static final int expand_activities_button = 0x7f0900ae;
    public static final int expanded_menu = 0x7f0900af;
    /**
     * Together with fingerprint_description, the four fingerprint_ names hold 0x7f0900bc to
     * 0x7f0900bf in a row. Only the description has an initializer; the other three are filled in
     * by the static block.
     */
    public static final int fingerprint_container;
    public static final int fingerprint_description = 0x7f0900bd;
    public static final int fingerprint_icon;
    public static final int fingerprint_status;
    public static final int forever = 0x7f0900c5;
    public static final int group_divider = 0x7f0900c8;
    public static final int home = 0x7f0900ca;
    public static final int icon = 0x7f0900cc;
    public static final int icon_group = 0x7f0900cd;
    public static final int image = 0x7f0900e7;
    public static final int info = 0x7f0900ee;
    public static final int italic = 0x7f0900f2;
    public static final int left = 0x7f0900f7;
    public static final int line1 = 0x7f0900f8;
    /**
     * line1 is followed by line3 at the next value, 0x7f0900f9; no line2 is declared in this
     * class.
     */
    public static final int line3 = 0x7f0900f9;
    public static final int listMode = 0x7f0900fa;
    public static final int list_item = 0x7f0900fd;
    public static final int message = 0x7f090104;
    public static final int multiply = 0x7f09010c;
    public static final int none = 0x7f090114;
    public static final int normal = 0x7f090115;
    public static final int notification_background = 0x7f090116;
    public static final int notification_main_column = 0x7f090117;
    public static final int notification_main_column_container = 0x7f090118;
    /**
     * Gets 0x7f09011c in the static block, which places it between
     * notification_main_column_container at 0x7f090118 and parentPanel at 0x7f090128.
     */
    public static final int ok_button;
    public static final int parentPanel = 0x7f090128;
    public static final int progress_circular = 0x7f09012e;
    public static final int progress_horizontal = 0x7f09012f;
    public static final int radio = 0x7f090136;
    public static final int right = 0x7f09013c;
    public static final int right_icon = 0x7f09013d;
    public static final int right_side = 0x7f09013e;
    public static final int screen = 0x7f090144;
    public static final int scrollIndicatorDown = 0x7f090146;
    public static final int scrollIndicatorUp = 0x7f090147;
    public static final int scrollView = 0x7f090148;
    public static final int search_badge = 0x7f09014b;
    public static final int search_bar = 0x7f09014c;
    public static final int search_button = 0x7f09014d;
    public static final int search_close_btn = 0x7f09014e;
    public static final int search_edit_frame = 0x7f09014f;
    public static final int search_go_btn = 0x7f090150;
    public static final int search_mag_icon = 0x7f090151;
    public static final int search_plate = 0x7f090152;
    public static final int search_src_text = 0x7f090153;
    public static final int search_voice_btn = 0x7f090154;
    public static final int select_dialog_listview = 0x7f090156;
    public static final int shortcut = 0x7f09015a;
    public static final int spacer = 0x7f090163;
    public static final int split_action_bar = 0x7f090165;
    public static final int src_atop = 0x7f090166;
    public static final int src_in = 0x7f090167;
    public static final int src_over = 0x7f090168;
    public static final int start = 0x7f090169;
    public static final int submenuarrow = 0x7f09016d;
    public static final int submit_area = 0x7f09016e;
    public static final int tabMode = 0x7f090170;
    public static final int tag_transition_group = 0x7f09017b;
    public static final int tag_unhandled_key_event_manager = 0x7f09017c;
    public static final int tag_unhandled_key_listeners = 0x7f09017d;
    public static final int text = 0x7f090181;
    public static final int text2 = 0x7f090182;
    public static final int textSpacerNoButtons = 0x7f090183;
    public static final int textSpacerNoTitle = 0x7f090184;
    public static final int time = 0x7f090193;
    public static final int title = 0x7f090195;
    public static final int titleDividerNoCustom = 0x7f090196;
    public static final int title_template = 0x7f090197;
    public static final int top = 0x7f09019d;
    public static final int topPanel = 0x7f09019e;
    public static final int uniform = 0x7f0901a5;
    public static final int up = 0x7f0901a7;
    /**
     * The last and largest value in the class, 0x7f0901b4.
     */
    public static final int wrap_content = 0x7f0901b4;

    static {
        // Runs once at class initialization and must assign each of the five blank finals exactly
        // once, or compilation fails; a new blank final needs its own assignment here.
        cancel_button = 0x7f090067;
        fingerprint_container = 0x7f0900bc;
        fingerprint_icon = 0x7f0900be;
        fingerprint_status = 0x7f0900bf;
        ok_button = 0x7f09011c;
    }
}
