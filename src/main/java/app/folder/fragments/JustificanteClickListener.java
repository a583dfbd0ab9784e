/*
 * Opens JustificanteActivity for a tapped request in the list built by SolicitudesCallback. The
 * item at the tapped position is cast to SolicitudTramite, and its id goes into the "idTmt" extra.
 * The activity starts only while the fragment is added and the id is positive.
 */
package app.folder.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.views.activities.JustificanteActivity;

import java.util.List;

public class JustificanteClickListener implements AdapterView.OnItemClickListener {

    public final SolicitudesCallback callback;
    public final List items;

    public JustificanteClickListener(SolicitudesCallback callback, List items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Fragment fragment = callback.fragment;
        // The cast happens before the isAdded check, so the list must hold only SolicitudTramite
        // items.
        SolicitudTramite sol = (SolicitudTramite) items.get(position);
        if (fragment.isAdded()) {
            int idTmt = sol.getId();
            if (idTmt > 0) {
                Intent intent = new Intent(fragment.getActivity(), JustificanteActivity.class);
                intent.putExtra("idTmt", idTmt);
                fragment.startActivity(intent);
            }
        }
    }

}
