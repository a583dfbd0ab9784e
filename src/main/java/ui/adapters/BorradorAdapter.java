/*
 * Renders each Borrador as a list row. It inflates row_solicitud only for new rows and caches the
 * four text views in a BorradorHolder kept as the row's tag. For every bind it reads the
 * ServerConfig and checks the item's procedure id: it must be in the visible list, or, when that
 * list is empty, it must be absent from the invisible list. Rows that fail this check are painted
 * light grey. The row then gets the procedure name, the creation date in the default locale's
 * medium format, the icon_draft glyph, and a status line picked from the first character of the
 * status string.
 */
package ui.adapters;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BorradorAdapter extends ArrayAdapter<Borrador>
{
    public BorradorAdapter(Context context, int resource, List<Borrador> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BorradorHolder holder;
        View row = convertView;
        if (row == null)
        {
            // getContext() must be an Activity because the cast is needed to reach its layout
            // inflater. Inflating with attachToRoot false leaves the ListView to add the row
            // itself.
            row = ((Activity) getContext()).getLayoutInflater().inflate(LayoutIds.row_solicitud, parent, false);

            holder = new BorradorHolder();

            holder.title = row.findViewById(ViewIds.titulo);
            holder.description = row.findViewById(ViewIds.descripcion);
            holder.subtitle = row.findViewById(ViewIds.subdesc);
            holder.icon = row.findViewById(ViewIds.icono);

            row.setTag(holder);
        }
        else
            holder = (BorradorHolder) row.getTag();

        Borrador borrador = getItem(position);

        //Aquí se comprueba si se tiene que poder iniciar el trámite como borrador o no
        boolean cumpleLista = false;
        int idTmt = borrador.getIdTmt();
        ServerConfig config = AppUtils.getServerConfig(getContext());
        // The visible list is a ';'-separated string of procedure ids. Empty pieces, as in
        // "3;;7;", are skipped. Any other piece goes through Integer.valueOf, so a non-numeric
        // entry throws NumberFormatException. An empty visible list hands over to the invisible
        // list.
        String[] tramitesVisibles = config.getTramitesVisibles().split(";");
        // Splitting an empty string yields a single empty element, which is why one empty piece
        // counts as no list. For example, "" gives [""] and falls to the else branch, while "3;7"
        // gives ids 3 and 7.
        if (tramitesVisibles != null && tramitesVisibles.length > 0 && (tramitesVisibles.length != 1 || !tramitesVisibles[0].isEmpty()))
        {
            ArrayList<Integer> listTramites = new ArrayList<>();
            for (String p : tramitesVisibles)
            {
                if (!p.isEmpty())
                    listTramites.add(Integer.valueOf(p));
            }

            // contains boxes idTmt and compares with equals, so id 7 matches a parsed "7".
            if (listTramites.contains(idTmt))
                cumpleLista = true;
        }
        else
        {
            // The invisible list acts as a deny list. With "4;9", procedure 9 gets cumpleLista
            // false and procedure 5 gets true. An empty invisible string yields no ids, so every
            // item qualifies.
            String[] array = config.getInvisibleTmt().split(";");
            ArrayList<Integer> listTramites = new ArrayList<>();
            for (String p : array)
            {
                if (!p.isEmpty())
                    listTramites.add(Integer.valueOf(p));
            }

            cumpleLista = !listTramites.contains(idTmt);
        }

        // The background is set in both branches because a recycled row may still carry the grey
        // from its earlier item.
        if (!cumpleLista)
        {
            RelativeLayout layout = row.findViewById(ViewIds.itemDraft);
            layout.setBackgroundColor(Color.LTGRAY);
        }
        else
            row.findViewById(ViewIds.itemDraft).setBackground(null);

        String tit = borrador.getNomTramite();

        holder.title.setText(tit);

        try
        {
            // Any exception while formatting the date is caught so the row still renders, and the
            // description then keeps whatever text it had before.
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            holder.description.setText(df.format(borrador.getcDate()));
        }
        catch(Exception e)
        {
            Log.getStackTraceString(e);
        }

        holder.icon.setText(StringIds.icon_draft);

        // Only the leading character counts. "1…" selects the formulario label, "2…" selects
        // titulo_documentos, and anything else selects titulo_tramitar; each is placed into the
        // estado format string. A null status leaves the subtitle untouched.
        String status = borrador.getStatus();
        if (status != null)
        {
            String str;
            if (status.startsWith("1"))
                str = String.format(getContext().getString(StringIds.estado), getContext().getString(StringIds.formulario));
            else if (status.startsWith("2"))
                str = String.format(getContext().getString(StringIds.estado), getContext().getString(StringIds.titulo_documentos));
            else
                str = String.format(getContext().getString(StringIds.estado), getContext().getString(StringIds.titulo_tramitar));

            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(str);
        }

        return row;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    public static class BorradorHolder
    {
        public TextView title;
        public TextView description;
        public TextView subtitle;
        public TextView icon;
    }
}
