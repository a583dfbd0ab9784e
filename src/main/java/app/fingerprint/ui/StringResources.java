/*
 * Collects named int constants in a final class with no methods. FingerprintHelper.handleError
 * passes ten of the fp_ names to Activity.getString, which takes a string resource id, and
 * forwards the resulting text to onError. Most values are set by an initializer, but fifteen fp_
 * names are blank finals assigned in the static block. Those fifteen are read from this class at
 * run time instead of being copied into callers at compile time.
 */
package app.fingerprint.ui;

public final class StringResources {

    /**
     * The abc_ entries run from 0x7f100000 to 0x7f100026 by one per line. Unlike the other
     * constant classes, the values after this run do not rise with declaration order; for example,
     * 0x7f1001b8 comes before 0x7f1001a5.
     */
    public static final int abc_action_bar_home_description = 0x7f100000;
    public static final int abc_action_bar_up_description = 0x7f100001;
    public static final int abc_action_menu_overflow_description = 0x7f100002;
    public static final int abc_action_mode_done = 0x7f100003;
    public static final int abc_activity_chooser_view_see_all = 0x7f100004;
    public static final int abc_activitychooserview_choose_application = 0x7f100005;
    public static final int abc_capital_off = 0x7f100006;
    public static final int abc_capital_on = 0x7f100007;
    public static final int abc_font_family_body_1_material = 0x7f100008;
    public static final int abc_font_family_body_2_material = 0x7f100009;
    public static final int abc_font_family_button_material = 0x7f10000a;
    public static final int abc_font_family_caption_material = 0x7f10000b;
    public static final int abc_font_family_display_1_material = 0x7f10000c;
    public static final int abc_font_family_display_2_material = 0x7f10000d;
    public static final int abc_font_family_display_3_material = 0x7f10000e;
    public static final int abc_font_family_display_4_material = 0x7f10000f;
    public static final int abc_font_family_headline_material = 0x7f100010;
    public static final int abc_font_family_menu_material = 0x7f100011;
    public static final int abc_font_family_subhead_material = 0x7f100012;
    public static final int abc_font_family_title_material = 0x7f100013;
    public static final int abc_menu_alt_shortcut_label = 0x7f100014;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f100015;
    public static final int abc_menu_delete_shortcut_label = 0x7f100016;
    public static final int abc_menu_enter_shortcut_label = 0x7f100017;
    public static final int abc_menu_function_shortcut_label = 0x7f100018;
    public static final int abc_menu_meta_shortcut_label = 0x7f100019;
    public static final int abc_menu_shift_shortcut_label = 0x7f10001a;
    public static final int abc_menu_space_shortcut_label = 0x7f10001b;
    public static final int abc_menu_sym_shortcut_label = 0x7f10001c;
    public static final int abc_prepend_shortcut_label = 0x7f10001d;
    public static final int abc_search_hint = 0x7f10001e;
    public static final int abc_searchview_description_clear = 0x7f10001f;
    public static final int abc_searchview_description_query = 0x7f100020;
    public static final int abc_searchview_description_search = 0x7f100021;
    public static final int abc_searchview_description_submit = 0x7f100022;
    public static final int abc_searchview_description_voice = 0x7f100023;
    public static final int abc_shareactionprovider_share_with = 0x7f100024;
    public static final int abc_shareactionprovider_share_with_application = 0x7f100025;
    public static final int abc_toolbar_collapse_description = 0x7f100026;
    public static final int status_bar_notification_info_overflow = 0x7f1001b8;
    public static final int search_menu_title = 0x7f1001a5;
    public static final int fingerprint_demo = 0x7f100105;
    public static final int fp_fingerprint_description = 0x7f100111;
    public static final int fp_cancel;
    public static final int fp_use_pin = 0x7f10011e;
    /**
     * handleError maps its codes to these names as follows: 1 to
     * fp_fingerprint_feature_not_available, 2 to fp_not_enrolled_fingerprints, 3 to
     * fp_no_lock_screen, 4 to fp_no_permission_available, 5 to fp_error_encrypting_data, 6 to
     * fp_fingerprint_manager_error, 7 to fp_error_loading_keystore, 8 to fp_key_invalidated, 9 to
     * this name, and any other code to fp_error_desconocido. It switches on the code, not on these
     * fields, which as blank finals could not be case labels.
     */
    public static final int fp_dialog_not_configurated;
    public static final int fp_error_desconocido;
    public static final int fp_error_encrypting_data;
    public static final int fp_error_loading_keystore;
    public static final int fp_fingerprint_feature_not_available;
    public static final int fp_fingerprint_hint;
    public static final int fp_fingerprint_manager_error;
    public static final int fp_fingerprint_not_recognized;
    public static final int fp_fingerprint_success;
    public static final int fp_key_invalidated;
    public static final int fp_no_lock_screen;
    public static final int fp_no_permission_available;
    public static final int fp_not_enrolled_fingerprints;
    public static final int fp_sign_in;

    static {
        // Assigns each of the fifteen blank finals exactly once when the class initializes. The
        // value 0x7f10010e is skipped and no constant here holds it, while 0x7f100111 belongs to
        // fp_fingerprint_description, which is declared with its value above.
        fp_cancel = 0x7f10010b;
        fp_dialog_not_configurated = 0x7f10010c;
        fp_error_desconocido = 0x7f10010d;
        fp_error_encrypting_data = 0x7f10010f;
        fp_error_loading_keystore = 0x7f100110;
        fp_fingerprint_feature_not_available = 0x7f100112;
        fp_fingerprint_hint = 0x7f100113;
        fp_fingerprint_manager_error = 0x7f100114;
        fp_fingerprint_not_recognized = 0x7f100115;
        fp_fingerprint_success = 0x7f100116;
        fp_key_invalidated = 0x7f100117;
        fp_no_lock_screen = 0x7f100118;
        fp_no_permission_available = 0x7f100119;
        fp_not_enrolled_fingerprints = 0x7f10011a;
        fp_sign_in = 0x7f10011b;
    }
}
