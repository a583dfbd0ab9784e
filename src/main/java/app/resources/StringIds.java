/*
 * Gives names to fixed int identifiers: 518 public static final int fields, with no methods, no
 * declared constructor and no mutable state. Values are literals that rise by one down the class
 * from 2131755008 to 2131755528, except that no field holds 2131755397, 2131755484 or 2131755485,
 * and servicio and service_name stand in swapped numeric order. No two fields share a value. Each
 * field is a compile-time constant, so the Java compiler copies its number into every class that
 * reads it, and a changed value reaches a caller only once that caller is recompiled.
 */
package app.resources;

/**
 * String resource ids.
 */

public final class StringIds {

    /**
     * Lowest value in the class. The abc_ fields run from here to abc_toolbar_collapse_description
     * in steps of one, 39 fields in all, so the last of them holds 2131755008 + 38 = 2131755046.
     * Each number is a literal, not derived from its position, so moving or inserting a line never
     * changes the value of an existing field.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    /**
     * The twelve abc_font_family_ fields take the unbroken run 2131755016 to 2131755027, body_1
     * first and title last, in the order written here. Each is only an int handle, so no font data
     * is held in this class.
     */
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
    /**
     * The nine abc_menu_*_shortcut_label fields fill 2131755028 to 2131755036, and
     * abc_prepend_shortcut_label takes 2131755037, so the numbering stays gapless where the name
     * pattern changes.
     */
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
    /**
     * abc_search_hint at 2131755038 is followed by the five abc_searchview_description_ fields,
     * clear through voice, at 2131755039 to 2131755043.
     */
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
     * First field without the abc_ prefix. Its value 2131755047 is one more than
     * abc_toolbar_collapse_description, so the change of prefix leaves no gap in the numbering.
     */
    public static final int accion_crear = 2131755047;
    /**
     * Here and further down, some initialisers have two spaces after the equals sign or none
     * around it. Spacing has no effect; the value is the literal alone.
     */
    public static final int aceptar =  2131755048;
    public static final int action_config =  2131755049;
    public static final int action_continuar = 2131755050;
    public static final int action_settings = 2131755051;
    public static final int action_subir = 2131755052;
    public static final int activar_funcionario =  2131755053;
    public static final int activar_funcionario_msg =  2131755054;
    public static final int actualizar =  2131755055;
    /**
     * acuse_recibo holds 2131755056, and add_certificate, after the blank line, holds 2131755057.
     * Blank lines in this class separate nothing numerically.
     */
    public static final int acuse_recibo=2131755056;

    public static final int add_certificate =  2131755057;
    public static final int alphanumeric_only = 2131755058;
    public static final int apellidos = 2131755059;
    /**
     * api_key and api_key_header, like the cs_api_ and endpoint fields further down, are typed
     * int. So no key text, header name or address is stored in this class, only the number for
     * each entry.
     */
    public static final int api_key =  2131755060;
    public static final int api_key_header =  2131755061;
    public static final int app_name =  2131755062;
    public static final int appbar_scrolling_view_behavior = 2131755063;
    public static final int aproxime_dni = 2131755064;
    public static final int archivo_sin_descripcion =  2131755065;
    public static final int ask_pin = 2131755066;
    public static final int ask_pin_explanation =  2131755067;
    public static final int ask_pin_explanation_setted =  2131755068;
    public static final int asunto =  2131755069;
    /**
     * ixsarel_certificate_name takes 2131755070 from its place between asunto and
     * avanzando_estado. Across the class, values follow the order of the lines rather than the
     * alphabetical order of the names, apart from servicio and service_name.
     */
    public static final int ixsarel_certificate_name = 2131755070;
    public static final int avanzando_estado = 2131755071;
    public static final int back_atras = 2131755072;
    public static final int back_inicio = 2131755073;
    public static final int base_rest_endpoint =  2131755074;
    public static final int base_url_generador_formulario =  2131755075;
    public static final int borrador = 2131755076;
    public static final int bottom_sheet_behavior = 2131755077;
    /**
     * br301_certificate_name, 2131755078, is one of six *_certificate_name fields spread through
     * the class; the others hold 2131755070, 2131755094, 2131755164, 2131755348 and 2131755446. No
     * array or range groups them, so code that needs all six has to name each field.
     */
    public static final int br301_certificate_name = 2131755078;
    public static final int btn_rollback_carpeta = 2131755079;
    public static final int btn_rollback_menu = 2131755080;
    public static final int btn_rollback_tramites = 2131755081;
    public static final int buscar = 2131755082;
    public static final int buscar_tramite = 2131755083;
    public static final int cache_pin = 2131755084;
    /**
     * can and the three fields after it fill 2131755085 to 2131755088. enter_can, select_can and
     * wrong_can hold 2131755177, 2131755435 and 2131755525, so fields that share that word are not
     * contiguous.
     */
    public static final int can = 2131755085;
    public static final int can_configured = 2131755086;
    public static final int can_description = 2131755087;
    public static final int can_not_configured = 2131755088;
    public static final int cancel_tmt_anonimo = 2131755089;
    public static final int cancelar =  2131755090;
    public static final int cargando =  2131755091;

    public static final int categoria_desconocida = 2131755092;
    public static final int cedula = 2131755093;
    public static final int centralized_sign_certificate_name = 2131755094;
    public static final int certificado =  2131755095;
    public static final int certificado_seleccionado = 2131755096;

    /**
     * certificados and certificate_in_root each stand after a blank line yet keep the sequence.
     * certificado_seleccionado is 2131755096, certificados is 2131755097 and certificate_in_root
     * is 2131755098.
     */
    public static final int certificados =  2131755097;

    public static final int certificate_in_root =  2131755098;
    public static final int certificate_saved = 2131755099;
    public static final int change_pin = 2131755100;
    public static final int character_counter_content_description = 2131755101;
    public static final int character_counter_pattern = 2131755102;
    /**
     * condicion_no (2131755103) comes before condicion_si (2131755104). The two differ by one only
     * because of where they sit in the sequence; nothing in this class ties either number to a yes
     * or a no.
     */
    public static final int condicion_no = 2131755103;
    public static final int condicion_si = 2131755104;
    public static final int conexion_perdida =  2131755105;
    public static final int conexion_recuperada =  2131755106;
    public static final int config_title =  2131755107;
    public static final int configuration_saved = 2131755108;
    public static final int configure_certificado =  2131755109;
    public static final int configure_login =  2131755110;
    public static final int configure_pin = 2131755111;
    public static final int confirm_disable_fp = 2131755112;
    public static final int confirm_disable_fp_desc = 2131755113;
    public static final int confirmar_cerrar =  2131755114;
    public static final int confirmar_cerrar_msg =  2131755115;
    public static final int confirme_eliminar =  2131755116;
    public static final int confirme_email =  2131755117;
    public static final int conflicto_creando_usuario =  2131755118;
    public static final int contact_info = 2131755119;
    public static final int contrasenya = 2131755120;
    public static final int crear_cuenta = 2131755121;
    public static final int crear_cuenta_title =  2131755122;
    /**
     * The four cs_ fields take 2131755123 to 2131755126 in one run. Because they are compile-time
     * int constants, they can serve as case labels in a switch over an id, and since every value
     * here is distinct, no two labels drawn from this class would collide.
     */
    public static final int cs_api_endpoint = 2131755123;
    public static final int cs_api_key = 2131755124;
    public static final int cs_api_key_header = 2131755125;
    public static final int cs_type = 2131755126;
    public static final int cuenta_creada_msg =  2131755127;
    public static final int cuenta_creada_title =  2131755128;
    public static final int cus = 2131755129;
    public static final int datos_pago = 2131755130;
    public static final int deep_link_host =  2131755131;
    public static final int deep_link_scheme =  2131755132;
    public static final int default_formfile =  2131755133;
    public static final int desc_confirme_eliminar =  2131755134;
    public static final int desc_confirme_eliminar_noname =  2131755135;
    public static final int desc_nombre_archivo = 2131755136;
    public static final int desc_notif = 2131755137;
    public static final int desc_notif_error = 2131755138;
    public static final int desc_notif_fail = 2131755139;
    public static final int desc_notif_ok = 2131755140;
    public static final int desc_tmt_anonimo = 2131755141;
    public static final int descargar_de_nuevo =  2131755142;
    public static final int descartar_borrador = 2131755143;
    public static final int descartar_registro = 2131755144;
    public static final int descartar_tramite = 2131755145;
    public static final int descripcion_buscar_tramite = 2131755146;
    public static final int descripcion_certificado =  2131755147;
    public static final int descripcion_certificado_larga =  2131755148;
    public static final int descripcion_certificado_vacia = 2131755149;
    public static final int descripcion_certificado_vacia_larga=2131755150;
    public static final int descripcion_config = 2131755151;
    public static final int descripcion_crear = 2131755152;
    public static final int descripcion_descargado_err =  2131755153;
    public static final int descripcion_descargado_ok =  2131755154;
    public static final int descripcion_descargando =  2131755155;
    public static final int descripcion_no_certificados = 2131755156;
    public static final int descripcion_no_documentos =  2131755157;
    public static final int descripcion_seleccion_documentos = 2131755158;
    public static final int descripcion_subir =  2131755159;
    public static final int descripcion_subir_err =  2131755160;
    public static final int descripcion_subir_ok =  2131755161;
    public static final int description_tome_foto = 2131755162;
    public static final int detalles_tramite = 2131755163;
    public static final int dnie30_certificate_name = 2131755164;
    public static final int documentos =  2131755165;
    public static final int documentos_aportados = 2131755166;
    public static final int download_documento_id = 2131755167;
    public static final int download_file_bg =  2131755168;
    public static final int edit_user = 2131755169;
    public static final int edit_user_confirm =  2131755170;
    public static final int edit_user_title =  2131755171;
    public static final int eliminado_correctamente =  2131755172;
    public static final int ellipsize = 2131755173;
    public static final int email_confirmacion_enviado =  2131755174;
    public static final int enable_permissions =  2131755175;
    public static final int entendido =  2131755176;
    public static final int enter_can = 2131755177;
    public static final int enter_pin = 2131755178;
    /**
     * The error_ fields form the largest unbroken block: 62 fields from 2131755179 to 2131755240,
     * ending at error_usuario_cancelado. A range test such as id >= 2131755179 && id <= 2131755240
     * matches exactly these fields in the current numbering. It would also match any new field
     * given a number inside that span.
     */
    public static final int error_abriendo_archivo =  2131755179;
    public static final int error_abrir_camara =  2131755180;
    public static final int error_activando_cuenta =  2131755181;
    public static final int error_activando_cuenta_msg =  2131755182;
    public static final int error_actualizando_hashes = 2131755183;
    public static final int error_al_firmar =  2131755184;
    public static final int error_buscar_tramite =  2131755185;
    public static final int error_cacheando_request = 2131755186;
    public static final int error_cargando_archivos =  2131755187;
    public static final int error_cargando_borradores =  2131755188;
    public static final int error_cargando_formulario =  2131755189;
    public static final int error_cargando_huella = 2131755190;
    public static final int error_cargando_previsualizacion_camara=2131755191;
    public static final int error_cargando_tramite = 2131755192;
    public static final int error_cargando_tramites =  2131755193;
    public static final int error_certificado =  2131755194;
    public static final int error_codificacion_cert = 2131755195;
    public static final int error_comunicacion_servidor =  2131755196;
    public static final int error_conexion_servidor =  2131755197;
    public static final int error_configurando_certificado =  2131755198;
    public static final int error_creando_borrador =  2131755199;
    public static final int error_creando_borrador_usuario =  2131755200;
    public static final int error_creando_directorio =  2131755201;
    public static final int error_creando_usuario =  2131755202;
    public static final int error_datos_login =  2131755203;
    public static final int error_descargando_archivo =  2131755204;
    public static final int error_descartando_borrador =  2131755205;
    public static final int error_desconocido = 2131755206;
    public static final int error_editando_borrador =  2131755207;
    public static final int error_eliminando_archivo =  2131755208;
    public static final int error_firmando_doc = 2131755209;
    public static final int error_general = 2131755210;
    public static final int error_generando_hashes = 2131755211;
    public static final int error_guardando_imagen = 2131755212;
    public static final int error_haciendo_foto =  2131755213;
    public static final int error_haciendo_rollback = 2131755214;
    public static final int error_hardware = 2131755215;
    public static final int error_login_incorrecto =  2131755216;
    public static final int error_no_app_instalada =  2131755217;
    public static final int error_no_conexion =  2131755218;
    public static final int error_no_configurado =  2131755219;
    public static final int error_no_hay_metodos_firma =  2131755220;
    public static final int error_no_logueado =  2131755221;
    public static final int error_opening_url =  2131755222;
    public static final int error_parseando_entrada = 2131755223;
    public static final int error_parseando_salida = 2131755224;
    public static final int error_pasando_estado_borrador =  2131755225;
    public static final int error_pin_incorrecto = 2131755226;
    public static final int error_procesando_salida_signtask = 2131755227;
    public static final int error_procesando_subida =  2131755228;
    public static final int error_read_dni = 2131755229;
    public static final int error_recuperando_imagen = 2131755230;
    public static final int error_recuperar_archivo =  2131755231;
    public static final int error_saving_certificate = 2131755232;
    public static final int error_saving_configuration = 2131755233;
    public static final int error_seleccionando_cert =  2131755234;
    public static final int error_subiendo_documento =  2131755235;
    public static final int error_tarea_bloqueada = 2131755236;
    public static final int error_timeout_generando_hashes = 2131755237;
    public static final int error_tomando_imagen =  2131755238;
    public static final int error_tramitando_borrador =  2131755239;
    public static final int error_usuario_cancelado = 2131755240;
    public static final int escriba_nombre = 2131755241;
    public static final int estado = 2131755242;
    /**
     * The five estado_tramite_ fields hold 2131755243 to 2131755247, so in the current numbering
     * id = 2131755243 + suffix digit. For example, estado_tramite_3 is 2131755243 + 3 =
     * 2131755246. The relation holds only because the literals were written that way; nothing
     * enforces it.
     */
    public static final int estado_tramite_0 = 2131755243;
    public static final int estado_tramite_1 = 2131755244;
    public static final int estado_tramite_2 = 2131755245;
    public static final int estado_tramite_3 = 2131755246;
    public static final int estado_tramite_4 = 2131755247;
    public static final int estadopago = 2131755248;
    public static final int expediente = 2131755249;
    public static final int extension_no_valida=2131755250;
    /**
     * fa_dot through fa_telefono fill 2131755251 to 2131755259, nine values in a row. Like every
     * field here they are ints, so whatever each id stands for is not held in this class.
     */
    public static final int fa_dot=2131755251;
    public static final int fa_dot_open=2131755252;
    public static final int fa_email=2131755253;
    public static final int fa_info = 2131755254;
    public static final int fa_online=2131755255;
    public static final int fa_presencial=2131755256;
    public static final int fa_publish = 2131755257;
    public static final int fa_reloj=2131755258;
    public static final int fa_telefono=2131755259;
    public static final int fab_transformation_scrim_behavior = 2131755260;
    public static final int fab_transformation_sheet_behavior = 2131755261;
    public static final int falta_permiso_almacenamiento =  2131755262;
    public static final int fecha = 2131755263;
    public static final int fechalimite = 2131755264;
    public static final int fechapago = 2131755265;
    public static final int fichero_descargado=2131755266;
    public static final int filename_pattern=2131755267;
    public static final int files_folder_name=2131755268;
    /**
     * fingerprint_demo (2131755269) sits apart from the fp_ run that starts six values later.
     */
    public static final int fingerprint_demo = 2131755269;
    public static final int firmas_finalizadas=2131755270;
    public static final int foreground_service_started=2131755271;
    public static final int form_email = 2131755272;
    public static final int form_usuario = 2131755273;
    public static final int formulario = 2131755274;
    /**
     * fp_cancel through fp_use_pin hold the 20 consecutive values 2131755275 to 2131755294.
     * confirm_disable_fp and confirm_disable_fp_desc, at 2131755112 and 2131755113, sit far from
     * this run.
     */
    public static final int fp_cancel = 2131755275;
    public static final int fp_dialog_not_configurated = 2131755276;
    public static final int fp_error_desconocido = 2131755277;
    public static final int fp_error_enabling = 2131755278;
    public static final int fp_error_encrypting_data = 2131755279;
    public static final int fp_error_loading_keystore = 2131755280;
    public static final int fp_fingerprint_description = 2131755281;
    public static final int fp_fingerprint_feature_not_available =  2131755282;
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
    public static final int from_camera = 2131755295;
    public static final int from_file = 2131755296;
    public static final int go_url = 2131755297;
    public static final int guardar=2131755298;
    public static final int guardar_form = 2131755299;
    public static final int handshake_error=2131755300;
    public static final int handshake_error_msg=2131755301;
    public static final int hide_bottom_view_on_scroll_behavior = 2131755302;
    public static final int html_font_family = 2131755303;
    /**
     * The icon_ fields, icon_borradores through icon_warning, hold the 37 consecutive values
     * 2131755304 to 2131755340. Entries with and without spaces around the equals sign are mixed
     * in this block, with no effect on their values.
     */
    public static final int icon_borradores = 2131755304;
    public static final int icon_buscar = 2131755305;
    public static final int icon_buscar_page = 2131755306;
    public static final int icon_calendar = 2131755307;
    public static final int icon_camera=2131755308;
    public static final int icon_certificado = 2131755309;
    public static final int icon_check=2131755310;
    public static final int icon_close=2131755311;
    public static final int icon_conciliaciones = 2131755312;
    public static final int icon_contact = 2131755313;
    public static final int icon_contrasenya = 2131755314;
    public static final int icon_correspondencia = 2131755315;
    public static final int icon_credit_card = 2131755316;
    public static final int icon_details = 2131755317;
    public static final int icon_doc=2131755318;
    public static final int icon_double_check=2131755319;
    public static final int icon_download = 2131755320;
    public static final int icon_draft=2131755321;
    public static final int icon_expedientes = 2131755322;
    public static final int icon_faq = 2131755323;
    public static final int icon_file = 2131755324;
    public static final int icon_folder = 2131755325;
    public static final int icon_info = 2131755326;
    public static final int icon_list = 2131755327;
    public static final int icon_mail = 2131755328;
    public static final int icon_minus=2131755329;
    public static final int icon_more=2131755330;
    public static final int icon_offline = 2131755331;
    public static final int icon_pending_upload=2131755332;
    public static final int icon_picture = 2131755333;
    public static final int icon_plus = 2131755334;
    public static final int icon_privacy = 2131755335;
    public static final int icon_retake=2131755336;
    public static final int icon_share = 2131755337;
    public static final int icon_trash = 2131755338;
    public static final int icon_usuario = 2131755339;
    public static final int icon_warning=2131755340;
    public static final int identificador = 2131755341;
    public static final int idioma_api =  2131755342;
    public static final int idioma_formularios =  2131755343;
    public static final int importe = 2131755344;
    public static final int insert_pin = 2131755345;
    public static final int interesado = 2131755346;
    public static final int issuer = 2131755347;
    public static final int keychain_certificate_name = 2131755348;
    public static final int last_attempt = 2131755349;
    public static final int legal_warning_description=2131755350;
    public static final int legal_warning_title=2131755351;
    public static final int login_correcto = 2131755352;
    public static final int login_error_tit =  2131755353;
    public static final int login_success_desc =  2131755354;
    public static final int login_success_tit =  2131755355;
    public static final int logout = 2131755356;
    public static final int mas_info =  2131755357;
    public static final int menu_ayuda = 2131755358;
    public static final int menu_buscar_tramite = 2131755359;
    public static final int menu_carpeta = 2131755360;
    public static final int menu_conciliaciones = 2131755361;
    public static final int menu_contacto = 2131755362;
    public static final int menu_correspondencia = 2131755363;
    public static final int menu_privacidad = 2131755364;
    public static final int menu_tramites = 2131755365;
    public static final int menu_tramites2 = 2131755366;
    /**
     * microSD keeps its mixed-case spelling. Java field names are case-sensitive, so a reference
     * must match it exactly. Its value is 2131755367.
     */
    public static final int microSD = 2131755367;
    public static final int mis_borradores = 2131755368;
    public static final int mis_documentos =  2131755369;
    public static final int mis_expedientes = 2131755370;
    public static final int mostrar_pass = 2131755371;
    public static final int msg_actualizar_app =  2131755372;
    public static final int msg_descartar_borrador =  2131755373;
    public static final int msg_descartar_registro =  2131755374;
    public static final int msg_rollback_carpeta = 2131755375;
    public static final int msg_rollback_menu = 2131755376;
    public static final int msg_rollback_no_back = 2131755377;
    public static final int msg_rollback_tramites = 2131755378;
    public static final int mtrl_chip_close_icon_content_description = 2131755379;
    public static final int necesita_configurar_certificado =  2131755380;
    public static final int new_pin = 2131755381;
    public static final int no_borradores =  2131755382;
    public static final int no_documentos =  2131755383;
    public static final int no_hay_certificados = 2131755384;
    public static final int no_hay_descripcion = 2131755385;
    public static final int no_recordar = 2131755386;
    public static final int no_resultados_busqueda = 2131755387;
    public static final int no_tramites = 2131755388;
    public static final int nombre = 2131755389;
    public static final int nombre_archivo = 2131755390;
    public static final int nombre_incorrecto =  2131755391;
    public static final int numero_expediente = 2131755392;
    public static final int numfactura = 2131755393;
    public static final int ok_permissions =  2131755394;
    public static final int ok_tmt_anonimo = 2131755395;
    /**
     * old_pin holds 2131755396 and the next field holds 2131755398. No field in this class holds
     * 2131755397, so a lookup by that number finds no match among these constants.
     */
    public static final int old_pin = 2131755396;
    public static final int omitir_tutorial =  2131755398;
    public static final int opcion_descargar = 2131755399;
    public static final int opcion_eliminar = 2131755400;
    public static final int opcional =  2131755401;
    public static final int pagar = 2131755402;
    public static final int pass = 2131755403;
    public static final int password = 2131755404;
    public static final int password_pattern = 2131755405;
    public static final int password_toggle_content_description = 2131755406;
    /**
     * The four path_password_ fields take 2131755407 to 2131755410. Right after them, the five
     * psswd_dialog_ fields take 2131755412 to 2131755416.
     */
    public static final int path_password_eye = 2131755407;
    public static final int path_password_eye_mask_strike_through = 2131755408;
    public static final int path_password_eye_mask_visible = 2131755409;
    public static final int path_password_strike_through = 2131755410;
    public static final int progreso_subida =  2131755411;
    public static final int psswd_dialog_cancel = 2131755412;
    public static final int psswd_dialog_ok = 2131755413;
    public static final int psswd_dialog_short = 2131755414;
    public static final int psswd_dialog_show = 2131755415;
    public static final int psswd_dialog_title = 2131755416;
    public static final int radicado = 2131755417;
    public static final int radicados =  2131755418;
    public static final int referencia = 2131755419;
    public static final int reintentar =  2131755420;
    public static final int required = 2131755421;
    public static final int reset_password = 2131755422;
    public static final int reset_password_path =  2131755423;
    public static final int rest_endpoint =  2131755424;
    public static final int restablecer_pass =  2131755425;
    public static final int restablecer_pass_msg =  2131755426;
    public static final int revisar_tramite = 2131755427;
    public static final int salir_tutorial = 2131755428;
    public static final int search_menu_title = 2131755429;
    public static final int section_format = 2131755430;
    public static final int seleccionar_archivo = 2131755431;
    public static final int seleccione_certificado = 2131755432;
    public static final int seleccione_imagen =  2131755433;
    public static final int seleccione_opcion =  2131755434;
    public static final int select_can = 2131755435;
    /**
     * servicio (2131755437) is written above service_name (2131755436). This is the only place in
     * the class where a value is lower than the one on the line before it, so sorting the fields
     * by value puts service_name first. show_password then resumes the rise at 2131755438.
     */
    public static final int servicio =  2131755437;
    public static final int service_name = 2131755436;
    public static final int show_password = 2131755438;
    public static final int show_pin = 2131755439;
    public static final int show_version =  2131755440;
    public static final int sign_rest_endpoint =  2131755441;
    public static final int sign_service_name = 2131755442;
    public static final int sign_service_started = 2131755443;
    public static final int siguiente = 2131755444;
    public static final int sincronizando =  2131755445;
    public static final int software_certificate_name = 2131755446;
    public static final int solo_con_certificado = 2131755447;
    public static final int status_bar_notification_info_overflow = 2131755448;
    public static final int subido_correctamente = 2131755449;
    public static final int subir_documento_adicional = 2131755450;
    public static final int subject = 2131755451;
    public static final int success = 2131755452;
    public static final int success_read_dni = 2131755453;
    public static final int supera_tamanyo_maximo = 2131755454;
    /**
     * tab_text_1 to tab_text_3 hold 2131755455 to 2131755457, so in the current numbering id =
     * 2131755454 + n. For example, tab_text_2 is 2131755456.
     */
    public static final int tab_text_1 = 2131755455;
    public static final int tab_text_2 = 2131755456;
    public static final int tab_text_3 = 2131755457;
    public static final int tag_item = 2131755458;
    public static final int tag_oculto = 2131755459;
    public static final int title_activity_prueba = 2131755460;
    public static final int title_actualizar_app = 2131755461;
    public static final int title_descartar_borrador = 2131755462;
    public static final int title_rollback = 2131755463;
    public static final int title_tmt_anonimo = 2131755464;
    public static final int titulo_descargado_err =  2131755465;
    public static final int titulo_descargado_ok =  2131755466;
    public static final int titulo_descargando =  2131755467;
    public static final int titulo_documentos =  2131755468;
    /**
     * titulo_notif, titulo_notif_error, titulo_notif_fail and titulo_notif_ok (2131755469 to
     * 2131755472) line up with desc_notif and its three variants (2131755137 to 2131755140). Each
     * pair differs by 332, for example 2131755472 − 2131755140 = 332. The offset holds only for
     * these four pairs.
     */
    public static final int titulo_notif = 2131755469;
    public static final int titulo_notif_error = 2131755470;
    public static final int titulo_notif_fail = 2131755471;
    public static final int titulo_notif_ok = 2131755472;
    public static final int titulo_subir =  2131755473;
    public static final int titulo_subir_err =  2131755474;
    public static final int titulo_subir_ok =  2131755475;
    /**
     * The titulo_ block runs from titulo_descargado_err, 2131755465, to titulo_tramitar,
     * 2131755476, twelve consecutive values.
     */
    public static final int titulo_tramitar =  2131755476;
    /**
     * tmtSoloWeb is camel-cased, unlike the lower-case names around it; it must be referenced
     * exactly as written. Its value is 2131755477.
     */
    public static final int tmtSoloWeb= 2131755477;
    public static final int tomar_foto = 2131755478;
    public static final int tramitar = 2131755479;
    public static final int tramite_descargado_en =  2131755480;
    public static final int tramite_externo_error = 2131755481;
    public static final int tramite_externo_msg = 2131755482;
    /**
     * tramite_externo_title holds 2131755483 and tuto1_desc holds 2131755486. No field holds
     * 2131755484 or 2131755485.
     */
    public static final int tramite_externo_title = 2131755483;
    /**
     * The tuto pairs alternate description then title. For N from 1 to 9, tutoN_desc = 2131755484
     * + 2N and tutoN_tit = 2131755485 + 2N. For N = 5 that gives 2131755494 and 2131755495,
     * matching the literals below.
     */
    public static final int tuto1_desc = 2131755486;
    public static final int tuto1_tit = 2131755487;
    public static final int tuto2_desc = 2131755488;
    public static final int tuto2_tit = 2131755489;
    public static final int tuto3_desc = 2131755490;
    public static final int tuto3_tit = 2131755491;
    public static final int tuto4_desc = 2131755492;
    public static final int tuto4_tit = 2131755493;
    public static final int tuto5_desc = 2131755494;
    public static final int tuto5_tit = 2131755495;
    public static final int tuto6_desc = 2131755496;
    public static final int tuto6_tit = 2131755497;
    public static final int tuto7_desc = 2131755498;
    public static final int tuto7_tit = 2131755499;
    public static final int tuto8_desc = 2131755500;
    public static final int tuto8_tit = 2131755501;
    public static final int tuto9_desc = 2131755502;
    public static final int tuto9_tit = 2131755503;
    /**
     * tuto_img_base_url takes 2131755504, one past tuto9_tit, so it continues the run and is not
     * part of the pair formula.
     */
    public static final int tuto_img_base_url =  2131755504;
    public static final int two_attempts = 2131755505;
    /**
     * The five typeface_ fields, bold through normal, hold 2131755506 to 2131755510.
     */
    public static final int typeface_bold =  2131755506;
    public static final int typeface_fontawesome =  2131755507;
    public static final int typeface_light =  2131755508;
    public static final int typeface_material_icons =  2131755509;
    public static final int typeface_normal =  2131755510;
    public static final int upload_service_name = 2131755511;
    public static final int url_generador_formulario =  2131755512;
    public static final int username_pattern=2131755513;
    public static final int usuario = 2131755514;
    public static final int valid_period =  2131755515;
    /**
     * The six validacion_ fields, apellidos through usuario, hold 2131755516 to 2131755521
     * consecutively.
     */
    public static final int validacion_apellidos =  2131755516;
    public static final int validacion_cedula =  2131755517;
    public static final int validacion_contrasenya =  2131755518;
    public static final int validacion_email =  2131755519;
    public static final int validacion_nombre =  2131755520;
    public static final int validacion_usuario =  2131755521;
    public static final int ver_archivo =2131755522;
    public static final int ver_mas = 2131755523;
    public static final int write_pin = 2131755524;
    public static final int wrong_can = 2131755525;
    public static final int wrong_password = 2131755526;
    public static final int wrong_pin = 2131755527;
    /**
     * Highest value in the class. A new field keeps every value distinct only if it takes a number
     * not already used. A literal above 2147483647 does not compile as an int, and that limit is
     * 2147483647 − 2131755528 = 15728119 above this value.
     */
    public static final int ya_existe_archivo = 2131755528;



}
