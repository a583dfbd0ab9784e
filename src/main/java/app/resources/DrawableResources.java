/*
 * Holds one int constant per name, in alphabetical name order, with values rising as the names do.
 * Each is a compile-time constant, so the compiler copies its literal into any class that reads
 * it; a changed value has no effect on such classes until they are rebuilt. No two values are
 * equal, so all can serve as case labels in one switch. Values mostly step by one, but the run has
 * gaps, so a value cannot be worked out from its neighbour's.
 */
package app.resources;

public final class DrawableResources {

  /**
   * First and lowest value in the class, 2131230726; the 84 constants whose names start with abc_
   * take every value from here through 2131230809 without a gap.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;

  public static final int abc_action_bar_item_background_material = 2131230727;

  public static final int abc_btn_borderless_material = 2131230728;

  public static final int abc_btn_check_material = 2131230729;

  /**
   * This and the next constant differ only in a numeric name suffix, 000 and 015, and their values
   * are simply adjacent, 2131230730 and 2131230731; the suffix plays no part in the value.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;

  public static final int abc_btn_colored_material = 2131230732;

  public static final int abc_btn_default_mtrl_shape = 2131230733;

  public static final int abc_btn_radio_material = 2131230734;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;

  /**
   * Same pattern as the check and radio pairs: 00001 and 00012 in the names, 2131230737 and
   * 2131230738 as values.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;

  public static final int abc_cab_background_internal_bg = 2131230739;

  public static final int abc_cab_background_top_material = 2131230740;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230741;

  public static final int abc_control_background_material = 2131230742;

  public static final int abc_dialog_material_background = 2131230743;

  public static final int abc_edit_text_material = 2131230744;

  public static final int abc_ic_ab_back_material = 2131230745;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;

  public static final int abc_ic_clear_material = 2131230747;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;

  public static final int abc_ic_go_search_api_material = 2131230749;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;

  public static final int abc_ic_menu_overflow_material = 2131230752;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;

  public static final int abc_ic_search_api_material = 2131230756;

  /**
   * The six star constants run from 2131230757 to 2131230762 ordered by spelling, so all three
   * star_black names come before the three star_half_black names.
   */
  public static final int abc_ic_star_black_16dp = 2131230757;

  public static final int abc_ic_star_black_36dp = 2131230758;

  public static final int abc_ic_star_black_48dp = 2131230759;

  public static final int abc_ic_star_half_black_16dp = 2131230760;

  public static final int abc_ic_star_half_black_36dp = 2131230761;

  public static final int abc_ic_star_half_black_48dp = 2131230762;

  public static final int abc_ic_voice_search_api_material = 2131230763;

  public static final int abc_item_background_holo_dark = 2131230764;

  public static final int abc_item_background_holo_light = 2131230765;

  public static final int abc_list_divider_material = 2131230766;

  public static final int abc_list_divider_mtrl_alpha = 2131230767;

  public static final int abc_list_focused_holo = 2131230768;

  public static final int abc_list_longpressed_holo = 2131230769;

  public static final int abc_list_pressed_holo_dark = 2131230770;

  public static final int abc_list_pressed_holo_light = 2131230771;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230772;

  public static final int abc_list_selector_background_transition_holo_light = 2131230773;

  public static final int abc_list_selector_disabled_holo_dark = 2131230774;

  public static final int abc_list_selector_disabled_holo_light = 2131230775;

  public static final int abc_list_selector_holo_dark = 2131230776;

  public static final int abc_list_selector_holo_light = 2131230777;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;

  public static final int abc_popup_background_mtrl_mult = 2131230779;

  public static final int abc_ratingbar_indicator_material = 2131230780;

  public static final int abc_ratingbar_material = 2131230781;

  public static final int abc_ratingbar_small_material = 2131230782;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230787;

  public static final int abc_seekbar_thumb_material = 2131230788;

  public static final int abc_seekbar_tick_mark_material = 2131230789;

  public static final int abc_seekbar_track_material = 2131230790;

  public static final int abc_spinner_mtrl_am_alpha = 2131230791;

  public static final int abc_spinner_textfield_background_material = 2131230792;

  public static final int abc_switch_thumb_material = 2131230793;

  public static final int abc_switch_track_mtrl_alpha = 2131230794;

  public static final int abc_tab_indicator_material = 2131230795;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230796;

  public static final int abc_text_cursor_material = 2131230797;

  public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230799;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230803;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230804;

  public static final int abc_textfield_default_mtrl_alpha = 2131230805;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;

  public static final int abc_textfield_search_material = 2131230808;

  /**
   * Last abc_ entry at 2131230809; the next name, alert_dialog_icon, continues at 2131230810.
   */
  public static final int abc_vector_test = 2131230809;

  public static final int alert_dialog_icon = 2131230810;

  public static final int avd_hide_password = 2131230811;

  public static final int avd_show_password = 2131230812;

  /**
   * Sorted by spelling with everything else: boton_ precedes btn_ because o comes before t, giving
   * 2131230813 and 2131230814 ahead of btn_action_lt at 2131230815.
   */
  public static final int boton_lista = 2131230813;

  public static final int boton_menu = 2131230814;

  public static final int btn_action_lt = 2131230815;

  public static final int btn_rounded = 2131230816;

  public static final int btn_rounded_dk = 2131230817;

  public static final int circulo_borde_blanco = 2131230818;

  public static final int descripcion_imagen = 2131230819;

  /**
   * The six design_ constants run from 2131230820 to 2131230825 in name order.
   */
  public static final int design_bottom_navigation_item_background = 2131230820;

  public static final int design_fab_background = 2131230821;

  public static final int design_ic_visibility = 2131230822;

  public static final int design_ic_visibility_off = 2131230823;

  public static final int design_password_eye = 2131230824;

  public static final int design_snackbar_background = 2131230825;

  public static final int dni30_color = 2131230826;

  public static final int dni30_gray = 2131230827;

  public static final int header_aet = 2131230828;

  /**
   * The ic_ names start here at 2131230829; there are 34 of them, ending at 2131230863, with one
   * gap inside the run.
   */
  public static final int ic_action_check = 2131230829;

  public static final int ic_action_checked = 2131230830;

  public static final int ic_action_delete_gray = 2131230831;

  public static final int ic_action_descartar = 2131230832;

  public static final int ic_action_download_gray = 2131230833;

  public static final int ic_action_name = 2131230834;

  public static final int ic_action_next_item = 2131230835;

  public static final int ic_action_plus = 2131230836;

  public static final int ic_action_previous_item = 2131230837;

  public static final int ic_action_remove = 2131230838;

  public static final int ic_action_save = 2131230839;

  public static final int ic_action_search = 2131230840;

  public static final int ic_action_settings = 2131230841;

  public static final int ic_credit_card_white_36dp = 2131230842;

  public static final int ic_file_white_36dp = 2131230843;

  public static final int ic_fingerprint_error = 2131230844;

  public static final int ic_fingerprint_success = 2131230845;

  public static final int ic_fp_40px = 2131230846;

  public static final int ic_info_white = 2131230847;

  public static final int ic_information_outline_white_36dp = 2131230848;

  public static final int ic_insert_drive_file_white_24dp = 2131230849;

  public static final int ic_large_notification = 2131230850;

  public static final int ic_launch = 2131230851;

  /**
   * First gap: ic_launch is 2131230851 and this is 2131230853, so 2131230852 belongs to no
   * constant in this class and the previous value plus one does not give this one.
   */
  public static final int ic_logout = 2131230853;

  public static final int ic_mtrl_chip_checked_black = 2131230854;

  public static final int ic_mtrl_chip_checked_circle = 2131230855;

  public static final int ic_mtrl_chip_close_circle = 2131230856;

  public static final int ic_plus_sign = 2131230857;

  public static final int ic_stat_action_done = 2131230858;

  public static final int ic_stat_action_get_app = 2131230859;

  public static final int ic_stat_action_report_problem = 2131230860;

  public static final int ic_stat_file_file_upload = 2131230861;

  public static final int ic_stat_notif = 2131230862;

  public static final int ic_stat_notification = 2131230863;

  /**
   * ico_ sorts after every ic_ name because the underscore comes before o, so it takes the next
   * value, 2131230864.
   */
  public static final int ico_modotramite = 2131230864;

  public static final int logo_cliente = 2131230865;

  /**
   * Second gap: logo_cliente is 2131230865 and this is 2131230868, leaving 2131230866 and
   * 2131230867 unused here.
   */
  public static final int mtrl_snackbar_background = 2131230868;

  public static final int mtrl_tabs_default_indicator = 2131230869;

  public static final int navigation_empty_icon = 2131230870;

  /**
   * The notification_ names run without a gap from 2131230871 to 2131230881, and
   * notify_panel_notification_icon_bg follows at 2131230882 because notifi sorts before notify.
   */
  public static final int notification_action_background = 2131230871;

  public static final int notification_bg = 2131230872;

  public static final int notification_bg_low = 2131230873;

  public static final int notification_bg_low_normal = 2131230874;

  public static final int notification_bg_low_pressed = 2131230875;

  public static final int notification_bg_normal = 2131230876;

  public static final int notification_bg_normal_pressed = 2131230877;

  public static final int notification_icon_background = 2131230878;

  public static final int notification_template_icon_bg = 2131230879;

  public static final int notification_template_icon_low_bg = 2131230880;

  public static final int notification_tile_bg = 2131230881;

  public static final int notify_panel_notification_icon_bg = 2131230882;

  /**
   * Third gap: 2131230883 is skipped, so the two tooltip_frame constants are 2131230884 and
   * 2131230885.
   */
  public static final int tooltip_frame_dark = 2131230884;

  public static final int tooltip_frame_light = 2131230885;

  /**
   * Largest value and widest gap: the twelve values 2131230886 through 2131230897 appear nowhere
   * in the class.
   */
  public static final int tuto_placeholder = 2131230898;
}
