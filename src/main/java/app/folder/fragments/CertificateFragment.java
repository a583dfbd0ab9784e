/*
 * Shows the certificate settings screen. A card describes the selected certificate and opens
 * InstalledCertsFragment when a keystore file exists. A PIN switch, tinted with the server's
 * primary colour, starts checked when the card signer reports a fingerprint. Changes to the switch
 * go to PinCheckListener, and taps on its container go to CheckToggleListener.
 */
package app.folder.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.auth.DnieManager;
import app.certificate.CardSigner;
import app.certificate.CertificateInfo;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.components.customswitch.CustomColorSwitchCompat;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;

public class CertificateFragment extends Fragment
{
    public View rootView;
    public CustomColorSwitchCompat pinSwitch;

    public CertificateFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.fragment_sw_certificate, container, false);
        if (isAdded())
        {
            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
            int customColor = ConfigColors.getPrimaryOrDefault(getContext(), serverConfig.getColors());
            // The cast requires initCertificates to return a DnieManager; any other CardSigner
            // throws ClassCastException here.
            final DnieManager dnie = (DnieManager) Statics.initCertificates(getActivity());
            AppUtils.setStyledTitle(getActivity(), getString(StringIds.certificado));
            TextView textView = rootView.findViewById(ViewIds.textViewCertSubject);
            CertificateInfo certificateInfo = dnie.getSelectedCert();
            // The long description takes subject then issuer as its two format arguments, in that
            // order.
            if (certificateInfo != null)
                textView.setText(String.format(getString(StringIds.descripcion_certificado_larga), certificateInfo.subject, certificateInfo.issuer));
            else
                textView.setText(StringIds.descripcion_certificado_vacia_larga);
            RelativeLayout card = rootView.findViewById(ViewIds.relativeCertificate);
            card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a keystore file the certificate list is not opened and an error
                    // toast is shown instead.
                    if (dnie.hasKeyStoreFile()) showCertificates(CertificateFragment.this);
                    else Toast.makeText(getActivity(), StringIds.error_configurando_certificado, Toast.LENGTH_SHORT).show();
                }
            });
            ImageView imageView = rootView.findViewById(ViewIds.imageView5);
            imageView.setColorFilter(customColor);
            configurePinView();
        }
        return rootView;
    }

    private void configurePinView()
    {
        if (isAdded())
        {
            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
            int customColor = ConfigColors.getPrimaryOrDefault(getContext(), serverConfig.getColors());
            final TextView texto = rootView.findViewById(ViewIds.textViewRequestPinExplanation);
            final CardSigner cs = Statics.initCertificates(getActivity());
            View container = rootView.findViewById(ViewIds.toggleContainer);
            pinSwitch = rootView.findViewById(ViewIds.switchRequestPin);
            // The switch mirrors whether the signer holds a fingerprint, not a separately stored
            // preference.
            pinSwitch.setChecked(cs.hasFingerprint());
            if (pinSwitch.isChecked())
            {
                texto.setText(StringIds.ask_pin_explanation_setted);
            }
            else
            {
                texto.setText(StringIds.ask_pin_explanation);
            }
            pinSwitch.setToggleOnColor(customColor);
            // The background is the primary colour at 40% alpha, 255 × 0.4 = 102, with red, green
            // and blue taken from the packed int: 0xFF3366CC becomes argb(102, 0x33, 0x66, 0xCC).
            pinSwitch.setBgOnColor(Color.argb((int) (255.0f * 0.4f), (customColor >> 16) & 0xFF, (customColor >> 8) & 0xFF, customColor & 0xFF));
            // Listeners are attached after setChecked, so setting the initial state does not fire
            // PinCheckListener.
            pinSwitch.setOnCheckedChangeListener(new PinCheckListener(this, cs, texto));
            container.setOnClickListener(new CheckToggleListener(this));
        }
    }

    /**
     * Static so that callers holding only the fragment can open the list. The transaction goes on
     * the back stack, so back returns to this screen.
     */
    public static void showCertificates(CertificateFragment fragment)
    {
        InstalledCertsFragment certs = new InstalledCertsFragment();
        // Goes through the activity's support manager, so the fragment must be attached when this
        // runs.
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ViewIds.container, certs, null);
        ft.addToBackStack("Certs");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
