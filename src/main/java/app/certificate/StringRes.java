/*
 * Maps names to fixed int identifiers, one public static final field each. All fields but the last
 * have literal values, so they are compile-time constants. javac copies those values into every
 * class that reads them, and such classes must be recompiled when a value here changes. The
 * literal values are all distinct and rise strictly down the list, so any of them can share one
 * switch statement as case labels.
 */
package app.certificate;

public final class StringRes {
    /**
     * The abc_ entries form an unbroken run of 39 values, 2131755008 through 2131755046, so each
     * equals 2131755008 plus its position in the run; abc_capital_off, seventh, is 2131755008 + 6
     * = 2131755014.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    public static final int abc_font_family_body_1_material = 2131755016;
    public static final int abc_font_family_body_2_material = 2131755017;
    public static final int abc_font_family_button_material = 2131755018;
    public static final int abc_font_family_caption_material = 2131755019;
    public static final int abc_font_family_display_1_material = 2131755020;
    public static final int abc_font_family_display_2_material = 2131755021;
    public static final int abc_font_family_display_3_material = 2131755022;
    public static final int abc_font_family_display_4_material = 2131755023;
    public static final int abc_font_family_headline_material = 2131755024;
    public static final int abc_font_family_menu_material = 2131755025;
    public static final int abc_font_family_subhead_material = 2131755026;
    public static final int abc_font_family_title_material = 2131755027;
    public static final int abc_menu_alt_shortcut_label = 2131755028;
    public static final int abc_menu_ctrl_shortcut_label = 2131755029;
    public static final int abc_menu_delete_shortcut_label = 2131755030;
    public static final int abc_menu_enter_shortcut_label = 2131755031;
    public static final int abc_menu_function_shortcut_label = 2131755032;
    public static final int abc_menu_meta_shortcut_label = 2131755033;
    public static final int abc_menu_shift_shortcut_label = 2131755034;
    public static final int abc_menu_space_shortcut_label = 2131755035;
    public static final int abc_menu_sym_shortcut_label = 2131755036;
    public static final int abc_prepend_shortcut_label = 2131755037;
    public static final int abc_search_hint = 2131755038;
    public static final int abc_searchview_description_clear = 2131755039;
    public static final int abc_searchview_description_query = 2131755040;
    public static final int abc_searchview_description_search = 2131755041;
    public static final int abc_searchview_description_submit = 2131755042;
    public static final int abc_searchview_description_voice = 2131755043;
    public static final int abc_shareactionprovider_share_with = 2131755044;
    public static final int abc_shareactionprovider_share_with_application = 2131755045;
    public static final int abc_toolbar_collapse_description = 2131755046;
    /**
     * From here the values keep rising but with gaps: aceptar is 2131755048, so 2131755047 belongs
     * to no field in this class, and alphanumeric_only then jumps to 2131755058.
     */
    public static final int aceptar = 2131755048;
    public static final int alphanumeric_only = 2131755058;
    public static final int app_name = 2131755062;
    public static final int appbar_scrolling_view_behavior = 2131755063;
    public static final int aproxime_dni = 2131755064;
    /**
     * Entries follow value order rather than name order: ixsarel_certificate_name sits between
     * aproxime_dni (2131755064) and bottom_sheet_behavior (2131755077) because its value,
     * 2131755070, falls between them.
     */
    public static final int ixsarel_certificate_name = 2131755070;
    public static final int bottom_sheet_behavior = 2131755077;
    public static final int br301_certificate_name = 2131755078;
    public static final int cache_pin = 2131755084;
    /**
     * can through can_not_configured take the consecutive values 2131755085 to 2131755088, and
     * cancelar skips one to 2131755090.
     */
    public static final int can = 2131755085;
    public static final int can_configured = 2131755086;
    public static final int can_description = 2131755087;
    public static final int can_not_configured = 2131755088;
    public static final int cancelar = 2131755090;
    public static final int centralized_sign_certificate_name = 2131755094;
    public static final int certificate_saved = 2131755099;
    public static final int change_pin = 2131755100;
    public static final int character_counter_content_description = 2131755101;
    public static final int character_counter_pattern = 2131755102;
    public static final int configuration_saved = 2131755108;
    public static final int confirm_disable_fp = 2131755112;
    public static final int confirm_disable_fp_desc = 2131755113;
    /**
     * The four cs_ fields are consecutive, 2131755123 to 2131755126, in the order endpoint, key,
     * key_header, type.
     */
    public static final int cs_api_endpoint = 2131755123;
    public static final int cs_api_key = 2131755124;
    public static final int cs_api_key_header = 2131755125;
    public static final int cs_type = 2131755126;
    /**
     * The four desc_notif fields run 2131755137 to 2131755140 with suffixes none, _error, _fail,
     * _ok; the titulo_notif fields further down repeat that suffix order on their own consecutive
     * run.
     */
    public static final int desc_notif = 2131755137;
    public static final int desc_notif_error = 2131755138;
    public static final int desc_notif_fail = 2131755139;
    public static final int desc_notif_ok = 2131755140;
    public static final int dnie30_certificate_name = 2131755164;
    public static final int enter_can = 2131755177;
    public static final int enter_pin = 2131755178;
    /**
     * The 22 error_ fields spread from 2131755183 to 2131755240 with gaps between most neighbours,
     * so none of their values can be worked out from the others.
     */
    public static final int error_actualizando_hashes = 2131755183;
    public static final int error_cacheando_request = 2131755186;
    public static final int error_cargando_huella = 2131755190;
    public static final int error_codificacion_cert = 2131755195;
    public static final int error_comunicacion_servidor = 2131755196;
    public static final int error_desconocido = 2131755206;
    public static final int error_firmando_doc = 2131755209;
    public static final int error_general = 2131755210;
    public static final int error_generando_hashes = 2131755211;
    public static final int error_haciendo_rollback = 2131755214;
    public static final int error_hardware = 2131755215;
    public static final int error_no_configurado = 2131755219;
    public static final int error_parseando_entrada = 2131755223;
    public static final int error_parseando_salida = 2131755224;
    public static final int error_pin_incorrecto = 2131755226;
    public static final int error_procesando_salida_signtask = 2131755227;
    public static final int error_read_dni = 2131755229;
    public static final int error_saving_certificate = 2131755232;
    public static final int error_saving_configuration = 2131755233;
    public static final int error_tarea_bloqueada = 2131755236;
    public static final int error_timeout_generando_hashes = 2131755237;
    public static final int error_usuario_cancelado = 2131755240;
    public static final int fab_transformation_scrim_behavior = 2131755260;
    public static final int fab_transformation_sheet_behavior = 2131755261;
    public static final int fingerprint_demo = 2131755269;
    /**
     * The 20 fp_ fields form an unbroken run from 2131755275 (fp_cancel) to 2131755294
     * (fp_use_pin), so each is 2131755275 plus its position; fp_sign_in, seventeenth, is
     * 2131755291.
     */
    public static final int fp_cancel = 2131755275;
    public static final int fp_dialog_not_configurated = 2131755276;
    public static final int fp_error_desconocido = 2131755277;
    public static final int fp_error_enabling = 2131755278;
    public static final int fp_error_encrypting_data = 2131755279;
    public static final int fp_error_loading_keystore = 2131755280;
    public static final int fp_fingerprint_description = 2131755281;
    public static final int fp_fingerprint_feature_not_available = 2131755282;
    public static final int fp_fingerprint_hint = 2131755283;
    public static final int fp_fingerprint_manager_error = 2131755284;
    public static final int fp_fingerprint_not_recognized = 2131755285;
    public static final int fp_fingerprint_success = 2131755286;
    public static final int fp_key_invalidated = 2131755287;
    public static final int fp_no_lock_screen = 2131755288;
    public static final int fp_no_permission_available = 2131755289;
    public static final int fp_not_enrolled_fingerprints = 2131755290;
    public static final int fp_sign_in = 2131755291;
    public static final int fp_success_disabled = 2131755292;
    public static final int fp_success_enabled = 2131755293;
    public static final int fp_use_pin = 2131755294;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755302;
    public static final int insert_pin = 2131755345;
    public static final int keychain_certificate_name = 2131755348;
    public static final int last_attempt = 2131755349;
    public static final int microSD = 2131755367;
    public static final int mtrl_chip_close_icon_content_description = 2131755379;
    public static final int new_pin = 2131755381;
    public static final int no_hay_certificados = 2131755384;
    public static final int old_pin = 2131755396;
    /**
     * pass and password are consecutive (2131755403, 2131755404). After a gap at 2131755405, the
     * password_ and path_ fields fill 2131755406 to 2131755410. The psswd_dialog_ fields take
     * 2131755412 to 2131755416, skipping 2131755411.
     */
    public static final int pass = 2131755403;
    public static final int password = 2131755404;
    public static final int password_toggle_content_description = 2131755406;
    public static final int path_password_eye = 2131755407;
    public static final int path_password_eye_mask_strike_through = 2131755408;
    public static final int path_password_eye_mask_visible = 2131755409;
    public static final int path_password_strike_through = 2131755410;
    public static final int psswd_dialog_cancel = 2131755412;
    public static final int psswd_dialog_ok = 2131755413;
    public static final int psswd_dialog_short = 2131755414;
    public static final int psswd_dialog_show = 2131755415;
    public static final int psswd_dialog_title = 2131755416;
    public static final int required = 2131755421;
    public static final int search_menu_title = 2131755429;
    public static final int seleccione_certificado = 2131755432;
    public static final int select_can = 2131755435;
    public static final int service_name = 2131755436;
    public static final int show_password = 2131755438;
    public static final int show_pin = 2131755439;
    public static final int sign_service_started = 2131755443;
    public static final int software_certificate_name = 2131755446;
    public static final int status_bar_notification_info_overflow = 2131755448;
    public static final int success = 2131755452;
    public static final int success_read_dni = 2131755453;
    /**
     * titulo_notif through titulo_notif_ok are consecutive, 2131755469 to 2131755472, in the same
     * suffix order as the desc_notif fields.
     */
    public static final int titulo_notif = 2131755469;
    public static final int titulo_notif_error = 2131755470;
    public static final int titulo_notif_fail = 2131755471;
    public static final int titulo_notif_ok = 2131755472;
    public static final int two_attempts = 2131755505;
    public static final int write_pin = 2131755524;
    /**
     * The three wrong_ fields are consecutive, 2131755525 to 2131755527, directly after write_pin
     * at 2131755524, while two_attempts before them sits 19 lower at 2131755505.
     */
    public static final int wrong_can = 2131755525;
    public static final int wrong_password = 2131755526;
    public static final int wrong_pin = 2131755527;
    /**
     * cs_server_public_key is the only field given no literal; its value is whatever
     * app.R.string.cs_server_public_key holds. It is a compile-time constant, inlined and usable
     * as a case label, only if that field is itself a constant variable; otherwise it is read when
     * this class is initialized.
     */
    public static final int cs_server_public_key = app.R.string.cs_server_public_key;
}
