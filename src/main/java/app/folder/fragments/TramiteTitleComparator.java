/*
 * Orders Tramite objects by title with String.compareTo, which is case-sensitive and compares
 * UTF-16 code units lexicographically.
 */
package app.folder.fragments;

import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import java.util.Comparator;

public class TramiteTitleComparator implements Comparator<Tramite> {

    public TramiteTitleComparator(TramiteListFragment fragment) {
    }

    @Override
    public int compare(Tramite lhs, Tramite rhs) {
        return lhs.getTitle().compareTo(rhs.getTitle());
    }

}
