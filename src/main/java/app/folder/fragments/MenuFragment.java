/*
 * Builds a menu screen whose entries are shown or hidden by boolean resource flags and server
 * configuration values, then routes taps on them to other screens or to the browser. onCreateView
 * inflates the layout and reads the server configuration once. It sets each optional entry and its
 * separator to VISIBLE or GONE together, and registers the fragment as click listener only on
 * entries it shows, then tints all icons with one color. onClick maps the tapped view's id to an
 * Intent, or opens an external URI on the spot, and launches the Intent at the end.
 */
package app.folder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.fingerprint.api.Logger;
import app.resources.BoolResources;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.activities.BuscadorActivity;
import com.valnomex.esigna.mobile.sede.views.activities.CarpetaActivity;
import com.valnomex.esigna.mobile.sede.views.activities.ConfigActivity;
import com.valnomex.esigna.mobile.sede.views.activities.SobreSedeActivity;
import com.valnomex.esigna.mobile.sede.views.activities.TramitesActivity;
import com.valnomex.esigna.mobile.sede.views.activities.TutorialActivity;

public class MenuFragment extends Fragment implements View.OnClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Passing false for attachToRoot leaves attaching the view to the container to the
		// fragment framework.
		View v = inflater.inflate(LayoutIds.fragment_menu, container, false);

		// Everything below needs a context and resources; when the fragment is not attached, the
		// inflated layout is returned with no listeners and default visibility.
		if (isAdded())
		{
			ServerConfig config = AppUtils.getServerConfig(getContext());

			// The first three entries are looked up optionally and, when present, always get the
			// listener with no flag or configuration check.
			View btnTramites = v.findViewById(ViewIds.btn_tramites);
			if (btnTramites != null)
				btnTramites.setOnClickListener(this);

			View btnTramites2 = v.findViewById(ViewIds.btn_tramites2);
			if (btnTramites2 != null)
				btnTramites2.setOnClickListener(this);

			View btnCarpeta = v.findViewById(ViewIds.btn_carpeta);
			if (btnCarpeta != null)
				btnCarpeta.setOnClickListener(this);

			View btnBuscador = v.findViewById(ViewIds.btn_buscador);
			View buscadorSeparator = v.findViewById(ViewIds.buscador_separator);
			if (btnBuscador != null)
			{
				// When the show_tmt_search flag is false the search entry and its separator become
				// GONE and get no listener, so onClick never receives that id.
				if (getContext().getResources().getBoolean(BoolResources.show_tmt_search))
				{
					btnBuscador.setOnClickListener(this);
					btnBuscador.setVisibility(View.VISIBLE);
					if (buscadorSeparator != null)
						buscadorSeparator.setVisibility(View.VISIBLE);
				}
				else
				{
					btnBuscador.setVisibility(View.GONE);
					if (buscadorSeparator != null)
						buscadorSeparator.setVisibility(View.GONE);
				}
			}

			// The entry shows only when both form file and form id are non-null and non-empty; for
			// example a file "x" with an id "" hides it.
			String formid = config.getIdFormSede();
			String formfile = config.getFormFileSede();

			View btnSobre = v.findViewById(ViewIds.btn_conciliaciones);
			View sobreSeparator = v.findViewById(ViewIds.conciliaciones_separator);
			if (formfile != null && !formfile.isEmpty() && formid != null && !formid.isEmpty())
			{
				btnSobre.setVisibility(View.VISIBLE);
				sobreSeparator.setVisibility(View.VISIBLE);
				btnSobre.setOnClickListener(this);
			}
			else
			{
				btnSobre.setVisibility(View.GONE);
				sobreSeparator.setVisibility(View.GONE);
			}

			String formiddoc = config.getIdFormCorrespondencia();
			View btnSobreDocumental = v.findViewById(ViewIds.btn_correspondencia);
			View sobreDocumentalSeparator = v.findViewById(ViewIds.correspondencia_separator);
			// Shares the form file with the entry above but checks its own id, so an empty form
			// file hides both entries at once.
			if (formfile != null && !formfile.isEmpty() && formiddoc != null && !formiddoc.isEmpty())
			{
				btnSobreDocumental.setVisibility(View.VISIBLE);
				sobreDocumentalSeparator.setVisibility(View.VISIBLE);
				btnSobreDocumental.setOnClickListener(this);
			}
			else
			{
				btnSobreDocumental.setVisibility(View.GONE);
				sobreDocumentalSeparator.setVisibility(View.GONE);
			}

			View ayudaSeparator = v.findViewById(ViewIds.help_separator);
			View btnAyuda = v.findViewById(ViewIds.btn_ayuda);
			// Help depends only on a resource flag, and the contact entry below likewise, with no
			// server configuration check.
			if (getContext().getResources().getBoolean(BoolResources.show_help))
			{
				ayudaSeparator.setVisibility(View.VISIBLE);
				btnAyuda.setVisibility(View.VISIBLE);
				btnAyuda.setOnClickListener(this);
			}
			else
			{
				ayudaSeparator.setVisibility(View.GONE);
				btnAyuda.setVisibility(View.GONE);
			}

			View contactoSeparator = v.findViewById(ViewIds.contact_separator);
			View btnContacto = v.findViewById(ViewIds.btn_contacto);
			if (getContext().getResources().getBoolean(BoolResources.show_contact_info))
			{
				contactoSeparator.setVisibility(View.VISIBLE);
				btnContacto.setVisibility(View.VISIBLE);
				btnContacto.setOnClickListener(this);
			}
			else
			{
				contactoSeparator.setVisibility(View.GONE);
				btnContacto.setVisibility(View.GONE);
			}

			View privacidadSeparator = v.findViewById(ViewIds.privacy_separator);
			View btnPrivacidad = v.findViewById(ViewIds.btn_privacidad);
			// Privacy needs the flag and a non-empty EULA value, because onClick parses that value
			// as the URI to open.
			if (getContext().getResources().getBoolean(BoolResources.show_privacy) && config.getEula() != null && !config.getEula().isEmpty())
			{
				privacidadSeparator.setVisibility(View.VISIBLE);
				btnPrivacidad.setVisibility(View.VISIBLE);
				btnPrivacidad.setOnClickListener(this);
			}
			else
			{
				privacidadSeparator.setVisibility(View.GONE);
				btnPrivacidad.setVisibility(View.GONE);
			}

			// A single color, taken from the configured colors or a default, is applied to every
			// icon; each icon found is cast to TextView, so those ids must be TextViews in the
			// layout.
			int iconoColor = ConfigColors.getIconsOrDefault(getContext(), config.getColors());

			View iconoTramites = v.findViewById(ViewIds.iconoTramites);
			if (iconoTramites != null)
				((TextView)iconoTramites).setTextColor(iconoColor);

			View iconoTramites2 = v.findViewById(ViewIds.iconoTramites2);
			if (iconoTramites2 != null)
				((TextView) iconoTramites2).setTextColor(iconoColor);

			View iconoCarpeta = v.findViewById(ViewIds.iconoCarpeta);
			if (iconoCarpeta != null)
				((TextView)iconoCarpeta).setTextColor(iconoColor);

			View iconoBuscador = v.findViewById(ViewIds.iconoBuscador);
			if (iconoBuscador != null)
				((TextView)iconoBuscador).setTextColor(iconoColor);

			View iconoConciliaciones = v.findViewById(ViewIds.iconoConciliaciones);
			if (iconoConciliaciones != null)
				((TextView)iconoConciliaciones).setTextColor(iconoColor);

			View iconoCorrespondencia = v.findViewById(ViewIds.iconoCorrespondencia);
			if (iconoCorrespondencia != null)
				((TextView)iconoCorrespondencia).setTextColor(iconoColor);

			View iconoAyuda = v.findViewById(ViewIds.iconoAyuda);
			if (iconoAyuda != null)
				((TextView)iconoAyuda).setTextColor(iconoColor);

			View iconoContacto = v.findViewById(ViewIds.iconoContacto);
			if (iconoContacto != null)
				((TextView)iconoContacto).setTextColor(iconoColor);

			View iconoPrivacidad = v.findViewById(ViewIds.iconoPrivacidad);
			if (iconoPrivacidad != null)
				((TextView)iconoPrivacidad).setTextColor(iconoColor);
		}

		return v;
	}

	@Override
	public void onClick(View v)
	{
		if (isAdded())
		{
			// Stays null for the contact and privacy branches, which start their own Intent, and
			// for unmatched ids, so the final launch is skipped.
			Intent i = null;

			if (v.getId() == ViewIds.btn_tramites)
			{
				i = new Intent(getActivity(), TramitesActivity.class);
				// The boolean "type" extra is the only difference between this entry and the next,
				// which open the same activity.
				i.putExtra("type", true);
			}
			else if (v.getId() == ViewIds.btn_tramites2)
			{
				i = new Intent(getActivity(), TramitesActivity.class);
				i.putExtra("type", false);
			}
			else if (v.getId() == ViewIds.btn_carpeta)
			{
				// Without a user the folder entry leads to the configuration screen instead of the
				// folder screen.
				if (AppUtils.hasUser(getActivity()))
					i = new Intent(getActivity(), CarpetaActivity.class);
				else
					i = new Intent(getActivity(), ConfigActivity.class);
			}
			else if (v.getId() == ViewIds.btn_buscador)
				i = new Intent(getActivity(), BuscadorActivity.class);
			else if (v.getId() == ViewIds.btn_conciliaciones)
			{
				i = new Intent(getActivity(), SobreSedeActivity.class);
				// Same activity as the next branch, told apart by the integer "type" extra, 5 here
				// and 6 there.
				i.putExtra("type", 5);
			}
            else if (v.getId() == ViewIds.btn_correspondencia)
            {
                i = new Intent(getActivity(), SobreSedeActivity.class);
                i.putExtra("type", 6);
            }
            else if (v.getId() == ViewIds.btn_ayuda)
				i = new Intent(getActivity(), TutorialActivity.class);
			else if (v.getId() == ViewIds.btn_contacto)
			{
				// Any exception while starting the view Intent, such as no app able to handle it,
				// is logged and shown as a short toast instead of ending the app.
				try
				{
					String url = "https://portal.example/SedeElectronica/ssede.do?formAction=btSSedeArbol&id=16";

					Intent i2 = new Intent(Intent.ACTION_VIEW);
					i2.setData(Uri.parse(url));
					startActivity(i2);
				}
				catch(Exception ex)
				{
					Logger.error("DNIeLibrary", ex);
					Toast.makeText(getActivity(), StringIds.error_opening_url, Toast.LENGTH_SHORT).show();
				}
			}
			else if (v.getId() == ViewIds.btn_privacidad)
			{
				try
				{
					// The configuration is read again at tap time rather than reusing the copy
					// read in onCreateView.
					ServerConfig config = AppUtils.getServerConfig(getContext());

					Intent i2 = new Intent(Intent.ACTION_VIEW);
					i2.setData(Uri.parse(config.getEula()));
					startActivity(i2);
				}
				catch (Exception ex)
				{
					Logger.error("DNIeLibrary", ex);
					Toast.makeText(getActivity(), StringIds.error_opening_url, Toast.LENGTH_SHORT).show();
				}
			}

			// Single launch point for all branches that only build an Intent.
			if (i != null)
				startActivity(i);
		}
	}
}
