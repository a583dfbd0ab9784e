/*
 * Holds ten int constants, consecutive from 2131558400 to 2131558409, one per name in alphabetical
 * order, each copied by the compiler into the classes that use it.
 */
package app.resources;

public final class MenuResources {

  public static final int menu_buscador = 2131558400;

  public static final int menu_config = 2131558401;

  public static final int menu_confirmar = 2131558402;

  public static final int menu_documentos = 2131558403;

  public static final int menu_formulario = 2131558404;

  public static final int menu_justificante = 2131558405;

  public static final int menu_main = 2131558406;

  public static final int menu_mis_documentos = 2131558407;

  public static final int menu_tramite = 2131558408;

  /**
   * popup_menu sorts last by spelling and so takes the top value.
   */
  public static final int popup_menu = 2131558409;
}
