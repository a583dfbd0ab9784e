/*
 * Callback reporting a selector's result: its integer state and the chosen certificate alias.
 */
package app.certificate.select;

public interface CertificateListener {
    void onCertificateChosen(CertificateSelector certificateSelector,
                             int state,
                             String certificateAlias);
}
