/*
 * Shows a procedure's description in a WebView using the app's normal typeface. newInstance stores
 * the Tramite in the arguments under "tramite", and onCreateView reads it back. It uses the long
 * description, else the short one, else a placeholder string. Anchor tags are removed before the
 * text is wrapped in an HTML page whose style loads the font from the app assets.
 */
package app.folder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

public class TramiteDetailFragment extends Fragment {

    public View rootView;
    public Tramite tramite;

    public static TramiteDetailFragment newInstance(Tramite tramite) {
        TramiteDetailFragment fragment = new TramiteDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("tramite", tramite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_detail, container, false);
        if (isAdded()) {
            tramite = (Tramite) getArguments().getSerializable("tramite");
            String desc = tramite.getLongDesc();
            if (desc == null) {
                desc = tramite.getShortDesc();
            }
            if (desc == null) {
                desc = getString(StringIds.no_hay_descripcion);
            }
            // Removes opening and closing anchor tags but keeps the link text. For example, <a
            // href="x">More</a> becomes More.
            desc = desc.replaceAll("<a(.*?)>", "").replaceAll("</a>", "");
            WebView webView = rootView.findViewById(ViewIds.webView);
            String styles = "<head>\n" +
                    "<style type=\"text/css\">\n" +
                    "@font-face {\n" +
                    "    font-family: MyFont;\n" +
                    "    src: url(\"file:///android_asset/"+ getString(StringIds.typeface_normal) + "\")\n" +
                    "}\n" +
                    "body {\n" +
                    "    font-family: MyFont;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n";
            // The description goes into the body as-is, so any other HTML it contains is rendered.
            // The page is declared as UTF-8 text/html.
            webView.loadDataWithBaseURL(null, "<html>\n"+ styles + "<body>" + desc + "</body></html>", "text/html", "utf-8", null);
        }
        return rootView;
    }

}
