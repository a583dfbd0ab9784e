/*
 * Holds the certificate reply that Gson fills from the verified JWS payload; a key missing from
 * the JSON leaves its field null.
 */
package app.ellaro.model;

import com.google.gson.annotations.SerializedName;

public class Cert {

    @SerializedName("cipheredKey")
    public String cipheredKey = null;

    @SerializedName("x509")
    public String x509 = null;

    @SerializedName("nonce")
    public String nonce = null;


    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class Cert {\n");

        sb.append("    cipheredKey: ").append(indent(cipheredKey)).append("\n");
        sb.append("    x509: ").append(indent(x509)).append("\n");
        sb.append("    nonce: ").append(indent(nonce)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Indents every line after the first by four spaces so multi-line values nest inside toString,
     * e.g. "a\nb" becomes "a\n    b".
     */
    public final String indent(Object o) {
        if (o == null) return "null";
        return o.toString().replace("\n", "\n    ");
    }

}
