package app.fingerprint.api;

/**
 * Interfaz marcadora de la API de fingerprint.
 */
public interface FingerprintMarker {

}
