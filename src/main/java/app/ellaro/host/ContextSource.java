/*
 * Marker interface with no methods; ContextHolder implements it.
 */
package app.ellaro.host;

public interface ContextSource {

}
