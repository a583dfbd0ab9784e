/*
 * Builds the procedure list rows and routes taps to the matching flow. Each row shows an HTML
 * title, a more-info label, and five mode glyphs. A glyph uses the server icon color when its
 * presentation flag is set and a disabled color when not. The extra icon is visible only for items
 * that can be made online. Tapping the row opens DetalleActivity with the Tramite. Tapping the
 * icon, when the fifth flag is set, either opens the external procedure dialog or picks a flow
 * from the security code: anonymous notice or legal warning, identified submission, or certificate
 * checks.
 */
package ui.adapters;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.BoolResources;
import app.core.base.mobile.portal.ColorIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.download.CreateBorradorDialog;
import app.legal.dialog.AnonymousNoticeDialog;
import app.legal.dialog.ExternalProcedureDialog;
import app.legal.dialog.LegalWarningDialog;
import app.folder.fragments.TramiteListFragment;
import app.util.AppHelper;
import app.util.callback.ResponseHandler;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;
import com.valnomex.esigna.mobile.sede.views.activities.DetalleActivity;

import java.util.List;

public class TramiteAdapter extends ArrayAdapter<Tramite>
{
    /**
     * Supplies the fragment managers and the activity used as ResponseHandler, so it must be
     * non-null whenever an icon is tapped.
     */
    public TramiteListFragment fragment;

    public TramiteAdapter(Context context, int resource, List<Tramite> objects, TramiteListFragment fragment)
    {
        super(context, resource, objects);

        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        TramiteHolder holder;
        View row = convertView;
        if (row == null)
        {
            row = ((Activity) getContext()).getLayoutInflater().inflate(LayoutIds.row_tramite, parent, false);

            holder = new TramiteHolder();

            holder.title = row.findViewById(ViewIds.titulo);
            holder.description = row.findViewById(ViewIds.descripcion);
            holder.modes = row.findViewById(ViewIds.modos);
            holder.moreIcon = row.findViewById(ViewIds.iconoMas);

            row.setTag(holder);
        }
        else
            holder = (TramiteHolder) row.getTag();

        final Tramite tramite = getItem(position);

        // Titles may contain HTML markup, which Html.fromHtml turns into styled text.
        CharSequence titulo = Html.fromHtml(tramite.getTitle());
        holder.title.setText(titulo);

        String desc = getContext().getString(StringIds.mas_info);
        holder.description.setText(desc);

        //Icono de presentación
        ServerConfig config = AppUtils.getServerConfig(getContext());
        int tintColor = ConfigColors.getIconsOrDefault(getContext(), config.getColors());
        // Masking with 0xffffff drops the alpha byte so the color prints as six hex digits for the
        // font tag. For example, 0xFF1E88E5 becomes #1E88E5.
        String webHexIcons = String.format("#%06X", tintColor & 0xffffff);
        String webHexDisabled = String.format("#%06X", getContext().getResources().getColor(ColorIds.tramite_deshabilitado) & 0xffffff);

        // getPresentacionTramite must have at least five entries. Index i colors the i-th glyph
        // below, in the order reloj, telefono, email, presencial, online.
        String color1 = tramite.getPresentacionTramite()[0] ? webHexIcons : webHexDisabled;
        String color2 = tramite.getPresentacionTramite()[1] ? webHexIcons : webHexDisabled;
        String color3 = tramite.getPresentacionTramite()[2] ? webHexIcons : webHexDisabled;
        String color4 = tramite.getPresentacionTramite()[3] ? webHexIcons : webHexDisabled;
        String color5 = tramite.getPresentacionTramite()[4] ? webHexIcons : webHexDisabled;

        // Glyphs are separated by two &nbsp; entities so the gaps survive Html.fromHtml.
        String modos = "<font color='" + color1 + "'>" + getContext().getString(StringIds.fa_reloj) + "</font>&nbsp;&nbsp;" +
                "<font color='" + color2 + "'>" + getContext().getString(StringIds.fa_telefono) + "</font>&nbsp;&nbsp;" +
                "<font color='" + color3 + "'>" + getContext().getString(StringIds.fa_email) + "</font>&nbsp;&nbsp;" +
                "<font color='" + color4 + "'>" + getContext().getString(StringIds.fa_presencial) + "</font>&nbsp;&nbsp;" +
                "<font color='" + color5 + "'>" + getContext().getString(StringIds.fa_online) + "</font> ";

        holder.modes.setText(Html.fromHtml(modos));
        holder.modes.setVisibility(View.VISIBLE);
        // Both views are made visible on every bind, whatever state a recycled row was in.
        holder.description.setVisibility(View.VISIBLE);

        //Icono de más información
        if (tramite.canBeMadeOnline())
            holder.moreIcon.setVisibility(View.VISIBLE);
        else
            holder.moreIcon.setVisibility(View.GONE);

        //Acciones
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getContext(), DetalleActivity.class);
                i.putExtra("tramite", tramite);
                getContext().startActivity(i);
            }
        });

        holder.moreIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fifth presentation flag gates every action here, so the icon does nothing
                // for items without that flag even when it is visible.
                if (!tramite.getPresentacionTramite()[4])
                    return;

                String externalUrl = tramite.getExternalUrl();
                // A non-empty external URL takes precedence over the security checks. The dialog
                // receives an ExternalUrlOpener as its listener.
                if (externalUrl != null && !externalUrl.isEmpty())
                {
                    ExternalUrlOpener opener = new ExternalUrlOpener(TramiteAdapter.this, tramite);
                    ExternalProcedureDialog dialog = new ExternalProcedureDialog();
                    dialog.listener = opener;
                    dialog.show(fragment.getFragmentManager(), "LegalWarningDialogFragment");
                }
                else
                {
                    // Security "1" maps to level 1 and "2" to level 0. Any other code, for example
                    // "3", leaves -1 and falls through to the certificate branch.
                    int securityLevel = -1;
                    String security = tramite.getSecurity();
                    switch (security)
                    {
                        case "1":
                            securityLevel = 1;
                            break;

                        case "2":
                            securityLevel = 0;
                            break;
                    }

                    switch (securityLevel)
                    {
                        case 0: //acepta anónimos
                            // With show_anonymous_dialog on, only the procedure id is passed to
                            // AnonymousNoticeDialog, under the key idTmt.
                            if (getContext().getResources().getBoolean(BoolResources.show_anonymous_dialog))
                            {
                                final int idTmt = tramite.getId();

                                AnonymousNoticeDialog dialog = new AnonymousNoticeDialog();

                                Bundle b = new Bundle();
                                b.putInt("idTmt", idTmt);
                                dialog.setArguments(b);
                                dialog.show(fragment.getActivity().getSupportFragmentManager(), "borrador_anonimo_dialog");
                            }
                            else
                            {
                                // The anonymous flag is true only when no user is stored, so with
                                // a stored user the dialog receives false.
                                final boolean checked = !AppUtils.hasUser(getContext());

                                final int idTmt = tramite.getId();
                                if (AppHelper.isLegalWarningEnabled(getContext()))
                                    LegalWarningDialog.create(new SubmitTramiteCallback(TramiteAdapter.this, checked, idTmt)).show(fragment.getActivity().getSupportFragmentManager(), "LegalWarningDialogFragment");
                                else
                                    new CreateBorradorDialog(checked, fragment.getActivity(), idTmt, (ResponseHandler) fragment.getActivity());
                            }
                            break;

                        case 1: //requiere identificación
                            submitTramite(tramite);
                            break;

                        default:
                            //requiere certificado
                            if (AppHelper.isCertificateSigningAllowed(getContext()))
                            {
                                if (Statics.initCertificates(fragment.getActivity()).getCardSession() != null)
                                    submitTramite(tramite);
                                else
                                {
                                    Toast toast = Toast.makeText(fragment.getActivity(), StringIds.necesita_configurar_certificado, Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                            else
                            {
                                Toast toast = Toast.makeText(fragment.getActivity(), StringIds.solo_con_certificado, Toast.LENGTH_SHORT);
                                toast.show();
                            }
                            break;
                    }
                }
            }
        });

        return row;
    }

    /**
     * Opens a non-anonymous CreateBorradorDialog for the procedure, behind the legal warning when
     * that is enabled. Both paths cast an activity to ResponseHandler: the listener's activity in
     * one case, the fragment's activity in the other.
     */
    public final void submitTramite(final Tramite tramite)
    {
        if (AppHelper.isLegalWarningEnabled(getContext()))
            LegalWarningDialog.create(new LegalWarningDialog.LegalWarningListener()
            {
                @Override
                public void perform(Activity activity)
                {
                    new CreateBorradorDialog(false, activity, tramite.getId(), (ResponseHandler) activity);
                }
            }).show(fragment.getFragmentManager(), "LegalWarningDialogFragment");
        else
            new CreateBorradorDialog(false, fragment.getActivity(), tramite.getId(), (ResponseHandler) fragment.getActivity());
    }

    /**
     * Caches the row views; moreIcon carries the action listener that is set on each bind.
     */
    public static class TramiteHolder
    {
        public TextView title;
        public TextView description;
        public TextView modes;
        public TextView moreIcon;
    }
}
