/*
 * Displays one SolicitudTramite and lets the user open its radicados, documentos, form details or
 * payment data. onCreate reads the request, or the ids needed to fetch it, from the arguments.
 * onCreateView then binds a request passed in directly, loads one by numeric id through
 * SolicitudCallback, or loads one anonymously by idLoc through TramiteCallback. Once solicitud is
 * set, bindSolicitud fills the text rows and decides which rows stay visible and clickable.
 * onClick replaces the container with another fragment on the back stack, after flagParentActivity
 * has marked a JustificanteActivity host.
 */
package app.folder.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.BoolResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppHelper;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.model.objects.Evento;
import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;
import com.valnomex.esigna.mobile.sede.views.activities.JustificanteActivity;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class JustificanteFragment extends Fragment implements View.OnClickListener {
    /**
     * rootView is inflated in onCreateView, and every later view lookup goes through it.
     * SolicitudCallback and RefreshRetryCallback use loadingView and scrollView directly, so
     * loadSolicitud or the idLoc branch must look them up before a response arrives.
     */
    public View rootView;
    public View loadingView;
    public View scrollView;

    /**
     * Either read from the "tramite" argument in onCreate, or set by SolicitudCallback.success
     * just before bindSolicitud runs.
     */
    public SolicitudTramite solicitud;
    public String idLoc;
    /**
     * idTmt is 0 and idLoc is null when the arguments lack them, which is how onCreateView tells
     * its load paths apart.
     */
    public int idTmt;
    /**
     * Set by bindSolicitud from the Tramite found for the request. It stays 0 when none is found,
     * which hides the details row; onClick passes it on as a string.
     */
    public int formId;

    /**
     * tipo picks the title, the tag and the argument key. With 1, items go under "documentos" with
     * tag "lista_documentos"; with 0, under "registros" with tag "lista_radicados". Any other
     * value keeps the current title, uses a null tag and still stores items under "registros".
     */
    public final void showList(final int tipo, final ArrayList<?> items, final boolean anonymous) {
        flagParentActivity();

        // Alter title
        String tag;
        String title;
        if (tipo == 1) {
            title = getString(StringIds.documentos);
            tag = "lista_documentos";
        } else if (tipo == 0) {
            title = getString(StringIds.radicados);
            tag = "lista_radicados";
        } else {
            title = null;
            tag = null;
        }
        if (title != null)
            getActivity().setTitle(title);

        // Call fragment
        Fragment fragment = new DownloadListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("tipo", tipo);
        if (tipo == 1)
            arguments.putSerializable("documentos", items);
        else
            arguments.putSerializable("registros", items);
        arguments.putBoolean("anonimo", anonymous);
        fragment.setArguments(arguments);

        // Without a FragmentManager the method fails at once with a NullPointerException, before
        // any transaction starts.
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            throw new NullPointerException();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ViewIds.container, fragment, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Putting the replace on the back stack lets the back button return to these details.
        ft.addToBackStack(null);
        // commitAllowingStateLoss still commits after the activity has saved its state, accepting
        // that the change can be lost if that state is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The request is sent only when the fragment is attached, the network is up and AppUtils.hasUser(...)
     * is true. Otherwise only a toast appears and the scroll view stays hidden.
     */
    public void loadSolicitud(final int id, final String authorization, final int idUser) {
        if (this.isAdded()) {
            scrollView = rootView.findViewById(ViewIds.scroll);
            loadingView = rootView.findViewById(ViewIds.loading);

            // The scroll view stays hidden until SolicitudCallback.success shows it. On both toast
            // branches below it stays hidden, and the loading view is not shown.
            scrollView.setVisibility(View.GONE);

            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (AppUtils.hasUser(getActivity())) {
                    loadingView.setVisibility(View.VISIBLE);

                    // The callback keeps id and idUser so that a 401 answer can repeat this same
                    // call with a fresh token.
                    AppUtils.getRestService(getActivity()).getSolicitudTramite(authorization, idUser, id, AppUtils.getApiLanguage(getActivity()), new SolicitudCallback(this, id, idUser));
                } else {
                    Toast.makeText(getActivity(), StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Needs solicitud set and rootView inflated. Fills the text rows, then decides for the
     * details, radicados, documentos and payment rows whether each becomes clickable through
     * onClick or is hidden together with its border view.
     */
    public void bindSolicitud() {
        String interesado = solicitud.getInteresado();
        String expediente = solicitud.getIdExp();

        // Get title
        String tramite = null;
        // Any exception from the lookup is handled like a missing entry: the title comes from the
        // request's own getTit(), and formId is left unchanged.
        try {
            Tramite tmt = AppHelper.findTramiteById(getContext(), solicitud.getIdTmt());
            if (tmt != null) {
                tramite = tmt.getTitle();
                formId = tmt.getIdForm();
            } else {
                tramite = solicitud.getTit();
            }
        } catch (Exception e) {
            tramite = solicitud.getTit();
        }

        // Both conditions are needed: for example, formId 7 with show_tmt_search false still hides
        // the details row and its border.
        if (formId > 0 && getContext().getResources().getBoolean(BoolResources.show_tmt_search)) {
            rootView.findViewById(ViewIds.detalles).setOnClickListener(this);
        } else {
            rootView.findViewById(ViewIds.detalles).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.detalles_border).setVisibility(View.GONE);
        }


        String identificador = solicitud.getNumReg();

        // Missing fields are shown as a dash
        if (interesado == null) interesado = "-";
        if (expediente == null) expediente = "-";
        if (tramite == null) tramite = "-";
        if (identificador == null) identificador = "-";

        TextView interesadoView = rootView.findViewById(ViewIds.interesado);
        // Each row uses its string resource as a format pattern with the value substituted, so
        // each pattern needs a placeholder for one string.
        interesadoView.setText(String.format(getString(StringIds.interesado), interesado));
        TextView asuntoView = rootView.findViewById(ViewIds.asunto);
        asuntoView.setText(String.format(getString(StringIds.asunto), tramite));
        TextView expedienteView = rootView.findViewById(ViewIds.expediente);
        expedienteView.setText(String.format(getString(StringIds.expediente), expediente));
        TextView identificadorView = rootView.findViewById(ViewIds.identificador);
        identificadorView.setText(String.format(getString(StringIds.identificador), identificador));

        String estado = solicitud.getStatusToString(getContext());
        TextView estadoView = rootView.findViewById(ViewIds.estado);
        estadoView.setText(String.format(getString(StringIds.estado), estado));

        // A failure while formatting the creation date, such as a null date, is only logged, and
        // the date view keeps the text the layout gave it.
        try {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            TextView fechaView = rootView.findViewById(ViewIds.fecha);
            fechaView.setText(String.format(getString(StringIds.fecha), df.format(solicitud.getcDate())));
        } catch (Exception e) {
            Log.e("JustificanteFragment", Log.getStackTraceString(e));
        }

        // A null or empty list hides the row; only a non-empty list lets a click open it in
        // showList.
        if (solicitud.getReg() != null && solicitud.getReg().size() > 0) {
            rootView.findViewById(ViewIds.radicados).setOnClickListener(this);
        } else {
            rootView.findViewById(ViewIds.radicados).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.radicados_border).setVisibility(View.GONE);
        }

        if (solicitud.getDocs() != null && solicitud.getDocs().size() > 0) {
            rootView.findViewById(ViewIds.documentos).setOnClickListener(this);
        } else {
            rootView.findViewById(ViewIds.documentos).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.documentos_border).setVisibility(View.GONE);

        }
        // Events take precedence over getPago(). When the event list is non-empty, the payment row
        // is shown only if some event has typeAction 1, so events all with typeAction 2 hide it
        // even when a payment exists.
        boolean pagoPendiente = false;

        // si el tramite tiene eventos entonces coger los datos de el.
        if (solicitud.getEvents() != null && solicitud.getEvents().size() > 0) {
            for (Evento ev : solicitud.getEvents()) {
                if (ev.getTypeAction() == 1) {
                    pagoPendiente = true;
                    break;
                }
            }
            if (pagoPendiente) {
                rootView.findViewById(ViewIds.datosPago).setOnClickListener(this);
            } else {
                rootView.findViewById(ViewIds.datosPago).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.pagos_border).setVisibility(View.GONE);
            }
        } else {
            // si no tenemos eventos comprobemos si existe un pago
            if (solicitud.getPago() != null) {
                rootView.findViewById(ViewIds.datosPago).setOnClickListener(this);
            } else {
                rootView.findViewById(ViewIds.datosPago).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.pagos_border).setVisibility(View.GONE);

            }
        }
        if (solicitud.getStatus() == 3 && (JustificanteActivity) getActivity() == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Each clickable row opens its own screen by replacing ViewIds.container and pushing onto the
     * back stack; clicks on any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.radicados) {
            // getReg() and getDocs() are cast to ArrayList, so they must return ArrayList
            // instances or a ClassCastException follows.
            showList(0, (ArrayList<?>) solicitud.getReg(), solicitud.isAnonymous());
        } else if (id == ViewIds.documentos) {
            showList(1, (ArrayList<?>) solicitud.getDocs(), solicitud.isAnonymous());
        } else if (id == ViewIds.detalles) {
            flagParentActivity();
            String title = getString(StringIds.detalles_tramite);
            getActivity().setTitle(title);
            // The request id, formId and anonymous flag all travel to GeneradorFormularioFragment
            // as strings.
            Fragment fragment = GeneradorFormularioFragment.newInstance(4,
                    String.valueOf(solicitud.getId()), String.valueOf(formId), String.valueOf(solicitud.isAnonymous()));
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                throw new NullPointerException();
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ViewIds.container, fragment, "GeneradorFormularioFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        } else if (id == ViewIds.datosPago) {
            flagParentActivity();
            // Set activity title
            String paymentsTitle = getString(StringIds.datos_pago);
            if (paymentsTitle != null)
                getActivity().setTitle(paymentsTitle);

            // Call fragment
            Fragment fragment = new PaymentFragment();
            Bundle arguments = new Bundle();
            // The whole request goes under the "tramite" key, the same key this fragment's
            // onCreate reads its own request from.
            arguments.putSerializable("tramite", solicitud);
            fragment.setArguments(arguments);

            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                throw new NullPointerException();
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ViewIds.container, fragment, "PaymentFragment");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Only a JustificanteActivity host gets ackShown set; with any other host the call has no
     * effect. showList and both onClick branches that open a screen themselves call it first.
     */
    public final void flagParentActivity() {
        if (getActivity() instanceof JustificanteActivity) {
            ((JustificanteActivity) getActivity()).ackShown = true;
        }
    }

    /**
     * getArguments() must not be null here; a missing "idTmt" reads as 0 and a missing "idLoc" as
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.solicitud = (SolicitudTramite) args.getSerializable("tramite");
        this.idTmt = args.getInt("idTmt");
        this.idLoc = args.getString("idLoc");
    }

    /**
     * Chooses one load path in priority order. A request passed in is bound right away; otherwise
     * a positive idTmt is loaded with the stored token and user id; otherwise idLoc is loaded
     * anonymously. With none of them, the unbound layout is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_justificante, container, false);
        // isAdded() guards these steps because bindSolicitud and both loads use getActivity() and
        // getString().
        if (this.isAdded()) {
            if (solicitud != null) {
                bindSolicitud();
            } else if (this.idTmt > 0) {
                // Load the solicitud
                String auth = AppUtils.getAccessToken(getActivity());
                int userId = AppUtils.getUserId(getActivity());
                loadSolicitud(this.idTmt, auth, userId);
            } else if (this.idLoc != null) {
                scrollView = rootView.findViewById(ViewIds.scroll);
                loadingView = rootView.findViewById(ViewIds.loading);

                scrollView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);

                // Unlike loadSolicitud, this anonymous path shows the loading view without first
                // checking the network or a logged-in user.
                TramiteCallback callback = new TramiteCallback(this);
                String isoCode = AppUtils.getApiLanguage(getActivity());
                AppUtils.getRestService(getActivity()).getSolicitudTramiteAnonimo(this.idLoc, isoCode, callback);
            }
        }
        return rootView;
    }

}
