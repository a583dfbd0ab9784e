/*
 * Confirms and then carries out the discard of a draft (Borrador). The outer dialog checks the
 * network and the login on Accept, then hands the draft and the registro flag to
 * DiscardDraftProgressDialog. That dialog shows a spinner and sends the REST delete: anonymous
 * drafts go by local id through DiscardAnonymousCallback, and the rest go by token, user id and
 * draft id through DiscardCallback. On a 401, DiscardCallback gets a new token from
 * AccessTokenRequester and sends the delete again. Success clears the draft's stored preferences
 * and finishes the activity, and failure shows a toast and closes the spinner.
 */
package app.legal.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.resources.StringIds;
import app.util.AppUtils;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.CondicionDocumento;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.views.activities.MenuActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

import app.download.AccessTokenRequester;
import app.util.callback.ResultListener;

public class ConfirmDiscardDraftDialog extends DialogFragment {

    /**
     * Factory for the plain case: the registro flag is false, so the discard message is shown and
     * a successful discard only finishes the activity.
     */
    public static ConfirmDiscardDraftDialog create(Borrador borrador) {
        ConfirmDiscardDraftDialog fragment = new ConfirmDiscardDraftDialog();

        Bundle args = new Bundle();

        args.putSerializable("borrador", borrador);
        args.putBoolean("isTramiteRegistro", false);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the same bundle as create, but the caller picks the registro flag. A true flag
     * switches the message and makes a successful discard open MenuActivity before finishing.
     */
    public static ConfirmDiscardDraftDialog createForRegistro(Borrador borrador, boolean isRegistro) {
        ConfirmDiscardDraftDialog fragment = new ConfirmDiscardDraftDialog();

        Bundle args = new Bundle();

        args.putSerializable("borrador", borrador);
        args.putBoolean("isTramiteRegistro", isRegistro);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both fields are filled again from the arguments in onCreateDialog, so the bundle is their
     * only lasting source.
     */
    public Borrador draft;
    public boolean isRegistro;

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        draft = (Borrador) getArguments().getSerializable("borrador");
        isRegistro = getArguments().getBoolean("isTramiteRegistro");

        String msg = getString(StringIds.msg_descartar_borrador);
        // Example: createForRegistro(b, true) shows msg_descartar_registro, while create(b) keeps
        // msg_descartar_borrador.
        if (isRegistro) {
            msg = getString(StringIds.msg_descartar_registro);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(StringIds.title_descartar_borrador);
        builder.setMessage(msg);

        builder.setPositiveButton(StringIds.aceptar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A click that arrives after the fragment has left its activity does nothing,
                // because getActivity would then be null.
                if (ConfirmDiscardDraftDialog.this.isAdded()) {

                    // Si no hay conexión a la red, se cancela la operación
                    if (!AppUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Si el borrador es de un trámite autenticado y no hay sesión iniciada
                    // se cancela la operación
                    if (!draft.isAnonymous() && !AppUtils.hasUser(getActivity())) {
                        Toast.makeText(getActivity(), StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The progress dialog gets the same two argument keys and is shown before this
                    // dialog closes, so the discard carries on after the confirmation is gone.
                    DiscardDraftProgressDialog fragment = new DiscardDraftProgressDialog();

                    Bundle args = new Bundle();
                    args.putSerializable("borrador", draft);
                    args.putSerializable("isTramiteRegistro", isRegistro);

                    fragment.setArguments(args);

                    fragment.show(getFragmentManager(), "progreso_descartar");

                    ConfirmDiscardDraftDialog.this.dismissAllowingStateLoss();

                }
            }
        });

        builder.setNegativeButton(StringIds.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDiscardDraftDialog.this.dismissAllowingStateLoss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStop() {
        // The isAdded check avoids dismissing a fragment that is no longer attached.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }

        super.onStop();
    }

    /**
     * Holds the delete request and its outcome. Only the result handlers close it, because the
     * user cannot cancel it.
     */
    public static class DiscardDraftProgressDialog extends DialogFragment {

        public Borrador draft;
        public boolean isRegistro;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // DialogFragment builds the dialog before it calls onCreateView, so draft and
            // isRegistro are already set when the request starts there.
            draft = (Borrador) getArguments().getSerializable("borrador");
            isRegistro = getArguments().getBoolean("isTramiteRegistro");

            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(StringIds.cargando));
            progressDialog.setIndeterminate(true);
            // With cancel turned off, neither the back key nor an outside tap can hide the spinner
            // while the delete is pending.
            progressDialog.setCancelable(false);

            return progressDialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The request starts from view creation, so it is sent each time this fragment's view
            // is created.
            if (isAdded()) {
                if (!draft.isAnonymous()) {
                    // Authenticated drafts use the stored access token and user id; a 401 reply
                    // later replaces the token but keeps this id.
                    final String token = AppUtils.getAccessToken(getActivity());
                    final int idLogin = AppUtils.getUserId(getActivity());

                    deleteDraft(token, idLogin);
                } else {
                    final String loc = draft.getIdLoc();
                    // Without a local id there is nothing to send: a toast is shown and the dialog
                    // closes.
                    if (loc == null) {
                        Toast.makeText(getActivity(), StringIds.error_descartando_borrador, Toast.LENGTH_SHORT).show();
                        dismissAllowingStateLoss();
                    } else {
                        // The anonymous delete sends only the local id and no token, so it has no
                        // re-authentication path.
                        AppUtils.getRestService(getActivity()).deleteBorradorAnonimo(loc, new DiscardAnonymousCallback(this));
                    }
                }
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onStop() {
            // Dismisses only while the dialog is both attached and visible, which leaves a closed
            // or detached fragment alone.
            if (isAdded() && isVisible()) {
                dismissAllowingStateLoss();
            }

            super.onStop();
        }

        /**
         * Both the first attempt and each retry after re-authentication pass through here, and
         * each call gets a new DiscardCallback bound to the same loginId.
         */
        public final void deleteDraft(String token, int loginId) {
            AppUtils.getRestService(getActivity()).deleteBorrador(token, loginId, draft.getId(), new DiscardCallback(this, loginId));
        }

        /**
         * bAnonymous is true when DiscardAnonymousCallback calls this and false when
         * DiscardCallback calls it. Nothing runs if the fragment is no longer added.
         */
        public static void onDiscardSuccess(DiscardDraftProgressDialog fragment, boolean bAnonymous, Response response) {
            if (fragment.isAdded()) {
                // Sets "borrador_iniciado" to -1 and removes the preference key named by each
                // document URL. That covers the draft's own documents and the documents of each
                // condition, and a null top-level list is skipped.
                Statics.getPrefsEditor(fragment.getActivity()).putInt("borrador_iniciado", -1).apply();
                if (fragment.draft.getDocs() != null) {
                    for (Documento doc : fragment.draft.getDocs())
                        Statics.getPrefsEditor(fragment.getActivity()).remove(doc.getUrl());
                }
                if (fragment.draft.getCondDoc() != null) {
                    for (CondicionDocumento docCond : fragment.draft.getCondDoc())
                        for (Documento doc : docCond.getDocs())
                            Statics.getPrefsEditor(fragment.getActivity()).remove(doc.getUrl());
                }
                Statics.getPrefsEditor(fragment.getActivity()).apply();

                try {

                    if (bAnonymous) {
                        AppUtils.md5Hash(fragment.draft.getIdLoc());
                    } else {
                        AppUtils.md5Hash(fragment.draft.getId() + "");
                    }

                    for (Header header : response.getHeaders()) {
                        if (header.getName().equals("OkHttp-Sent-Millis")) {
                            Long.parseLong(header.getValue());
                        } else if (header.getName().equals("OkHttp-Received-Millis")) {
                            Long.parseLong(header.getValue());
                        }
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }

                // The spinner closes before navigation. For a registro, MenuActivity starts first,
                // and the current activity is finished in both cases.
                fragment.dismissAllowingStateLoss();

                if (fragment.isRegistro) {
                    final Intent intent = new Intent(fragment.getContext(), MenuActivity.class);
                    fragment.startActivity(intent);
                }

                fragment.getActivity().finish();
            }
        }

        /**
         * A null error still leads to the toast and the dismissal.
         */
        public static void onDiscardFailure(DiscardDraftProgressDialog fragment, RetrofitError error) {
            if (fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), StringIds.error_descartando_borrador, Toast.LENGTH_SHORT).show();
                if (error != null) {
                    Log.getStackTraceString(error);
                }
                fragment.dismissAllowingStateLoss();
            }
        }

        /**
         * Static entry point used by DiscardReauthListener to send the delete again with a new
         * token.
         */
        public static void requestDelete(DiscardDraftProgressDialog fragment, String token, int loginId) {
            fragment.deleteDraft(token, loginId);
        }


        /**
         * Handles the result of an authenticated delete. loginId is kept for a retry.
         */
        private static class DiscardCallback implements Callback<Void> {

            /**
             * Bound to the fragment that started the request, so results and retries act on that
             * same instance.
             */
            private final DiscardDraftProgressDialog dialog;
            private final int loginId;

            DiscardCallback(DiscardDraftProgressDialog dialog, int loginId) {
                this.dialog = dialog;
                this.loginId = loginId;
            }

            @Override
            public void success(Void result, Response response) {
                onDiscardSuccess(dialog, false, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // Only a reply with HTTP status 401 starts re-authentication. A network error with
                // no response, or any other status, goes to onDiscardFailure.
                if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
                    // Asks for a new token using the stored password. The outcome arrives through
                    // DiscardReauthListener as a message (the token) or as a code.
                    new AccessTokenRequester(AppUtils.getStoredPassword(dialog.getActivity()), dialog.getActivity(), new DiscardReauthListener(this));
                } else {
                    onDiscardFailure(dialog, error);
                }
            }

            private static class DiscardReauthListener implements ResultListener {

                private final DiscardCallback callback;

                DiscardReauthListener(DiscardCallback callback) {
                    this.callback = callback;
                }

                @Override
                public void onMessage(String message) {
                    // The message is used as the new access token, together with the loginId kept
                    // from the first attempt.
                    requestDelete(callback.dialog, message, callback.loginId);
                }

                @Override
                public void onCode(int code) {
                    // Any code from re-authentication ends the discard with a server-connection
                    // toast, provided the fragment is still added.
                    if (callback.dialog.isAdded()) {
                        Toast.makeText(callback.dialog.getActivity(), StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
                        callback.dialog.dismissAllowingStateLoss();
                    }
                }
            }
        }
    }
}
