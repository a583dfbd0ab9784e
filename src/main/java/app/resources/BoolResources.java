/*
 * Holds 23 int constants with consecutive values from 2131034112 to 2131034134, in alphabetical
 * name order and with no gaps. They are compile-time constants that the compiler copies into any
 * class reading them, so a change here only reaches code rebuilt against this class.
 */
package app.resources;

public final class BoolResources {

  public static final int abc_action_bar_embed_tabs = 2131034112;

  public static final int abc_allow_stacked_button_bar = 2131034113;

  public static final int abc_config_actionMenuItemAllCaps = 2131034114;

  public static final int allow_carpeta_mis_documentos = 2131034115;

  public static final int allow_edit_user_info = 2131034116;

  public static final int allow_opt_docs = 2131034117;

  public static final int allow_reset_password = 2131034118;

  public static final int allow_select_files_from_local = 2131034119;

  public static final int allow_sign_with_certificate = 2131034120;

  public static final int always_allow_file_descriptions = 2131034121;

  public static final int custom_font = 2131034122;

  /**
   * Despite the name, the field is the int 2131034123, not a boolean; it cannot go directly in an
   * if condition and is nonzero whatever any setting says.
   */
  public static final int debug = 2131034123;

  public static final int mock = 2131034124;

  public static final int mtrl_btn_textappearance_all_caps = 2131034125;

  public static final int searchType_Form = 2131034126;

  public static final int show_anonymous_dialog = 2131034127;

  public static final int show_contact_info = 2131034128;

  public static final int show_handshake_dialog = 2131034129;

  public static final int show_help = 2131034130;

  public static final int show_legal_warning_before_tmt = 2131034131;

  public static final int show_privacy = 2131034132;

  public static final int show_tmt_search = 2131034133;

  public static final int tuto_imgs_from_server = 2131034134;
}
