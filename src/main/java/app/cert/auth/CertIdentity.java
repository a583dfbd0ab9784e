/*
 * Holds an alias and a data string; equality and hashing look only at the alias, so two identities
 * with one alias but different data are equal.
 */
package app.cert.auth;

public class CertIdentity {

    public String alias;
    public String data;

    public CertIdentity(String alias, String data) {
        this.alias = alias;
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CertIdentity && this.alias.equals(((CertIdentity)other).alias);
    }

    @Override
    public int hashCode() {
        // A null alias leaves 553; an alias "a" gives 553 + 97 = 650.
        int hash = 553;

        if (this.alias != null) {
            hash += this.alias.hashCode();
        }

        return hash;
    }

    public CertIdentity() {
    }
}
