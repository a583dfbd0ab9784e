/*
 * Maps layout names to their app.R.layout ids one to one, each field named exactly as its
 * resource, so a layout file that is deleted or renamed breaks compilation here rather than where
 * it is inflated. The fields are sorted alphabetically, and names sharing a prefix sit together,
 * so a new layout goes in name order within its group.
 */
package app.resources;

/**
 * Layout resource ids, aliasing the generated app.R so that they stay compile-time constants.
 */
public final class LayoutIds {

    /**
     * The activity_ layouts come first, from activity_base_fragment to activity_tramites.
     */
    public static final int activity_base_fragment = app.R.layout.activity_base_fragment;
    public static final int activity_buscador = app.R.layout.activity_buscador;
    public static final int activity_camera = app.R.layout.activity_camera;
    public static final int activity_detail = app.R.layout.activity_detail;
    public static final int activity_primera_vez = app.R.layout.activity_primera_vez;
    public static final int activity_splash = app.R.layout.activity_splash;
    public static final int activity_tramites = app.R.layout.activity_tramites;
    /**
     * bloque_condicion and the two dialog_ layouts follow; dialog_seleccionar_documento is a
     * separate resource from fragment_seleccion_documento below.
     */
    public static final int bloque_condicion = app.R.layout.bloque_condicion;
    public static final int dialog_imagen = app.R.layout.dialog_imagen;
    public static final int dialog_seleccionar_documento = app.R.layout.dialog_seleccionar_documento;
    public static final int fila_documento = app.R.layout.fila_documento;
    /**
     * The fragment_ layouts, the largest group, run from here down to fragment_sw_certificate.
     */
    public static final int fragment_carpeta = app.R.layout.fragment_carpeta;
    public static final int fragment_config = app.R.layout.fragment_config;
    public static final int fragment_crear_cuenta = app.R.layout.fragment_crear_cuenta;
    public static final int fragment_detail = app.R.layout.fragment_detail;
    public static final int fragment_generador_formulario = app.R.layout.fragment_generador_formulario;
    public static final int fragment_installed_certs = app.R.layout.fragment_installed_certs;
    public static final int fragment_justificante = app.R.layout.fragment_justificante;
    public static final int fragment_list_certs = app.R.layout.fragment_list_certs;
    public static final int fragment_lista = app.R.layout.fragment_lista;
    public static final int fragment_lista_archivos = app.R.layout.fragment_lista_archivos;
    public static final int fragment_menu = app.R.layout.fragment_menu;
    public static final int fragment_pagina_tutorial = app.R.layout.fragment_pagina_tutorial;
    public static final int fragment_payment = app.R.layout.fragment_payment;
    public static final int fragment_primera_vez = app.R.layout.fragment_primera_vez;
    public static final int fragment_seleccion_documento = app.R.layout.fragment_seleccion_documento;
    public static final int fragment_sw_certificate = app.R.layout.fragment_sw_certificate;
    /**
     * installed_cert_item is its own resource, apart from the fragment_installed_certs layout
     * above.
     */
    public static final int installed_cert_item = app.R.layout.installed_cert_item;
    /**
     * The four row_ layouts close the list; fila_documento above is not one of them.
     */
    public static final int row_categoria = app.R.layout.row_categoria;
    public static final int row_descarga = app.R.layout.row_descarga;
    public static final int row_solicitud = app.R.layout.row_solicitud;
    public static final int row_tramite = app.R.layout.row_tramite;
}
