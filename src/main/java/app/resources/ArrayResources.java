/*
 * Four int constants, consecutive from 2130903040 to 2130903043, one per name in alphabetical
 * order.
 */
package app.resources;

public final class ArrayResources {

  public static final int opciones_documentos = 2130903040;

  public static final int tipos_documento = 2130903041;

  public static final int trusted_hosts = 2130903042;

  public static final int valores_documento = 2130903043;
}
