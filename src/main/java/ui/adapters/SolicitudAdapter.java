/*
 * Renders SolicitudTramite items in row_solicitud rows showing a title, creation date, expediente
 * number line and status glyph. Missing values fall back to a dash for the title, empty text for
 * the date and expediente, and icon_minus for unknown statuses. A null item sets only the title,
 * to the dash.
 */
package ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.valnomex.esigna.mobile.sede.model.objects.SolicitudTramite;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

public class SolicitudAdapter extends ArrayAdapter<SolicitudTramite>
{
    public SolicitudAdapter(Context context, int resource, List<SolicitudTramite> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SolicitudHolder holder;
        View row = convertView;
        if (row == null)
        {
            row = ((Activity) getContext()).getLayoutInflater().inflate(LayoutIds.row_solicitud, parent, false);

            holder = new SolicitudHolder();

            holder.title = row.findViewById(ViewIds.titulo);
            holder.date = row.findViewById(ViewIds.descripcion);
            holder.expediente = row.findViewById(ViewIds.subdesc);
            holder.statusIcon = row.findViewById(ViewIds.icono);

            row.setTag(holder);
        }
        else
            holder = (SolicitudHolder) row.getTag();

        SolicitudTramite solicitud = getItem(position);

        // Placeholder title used both for a missing title and for a null item.
        String noTitulo = "-";

        if (solicitud != null)
        {
            String tit = solicitud.getTit();
            if (tit != null)
                holder.title.setText(tit);
            else
                holder.title.setText(noTitulo);

            long fecha = solicitud.getcDate();
            // Dates are epoch milliseconds. A value of 0 or below counts as no date, and the date
            // view is then emptied.
            if (fecha > 0)
            {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                // DateFormat.format(Object) accepts the long as a Number and treats it as epoch
                // milliseconds, formatting it in the default locale's medium style.
                holder.date.setText(df.format(fecha));
            }
            else
                holder.date.setText("");

            String numExp = solicitud.getIdExp();
            // The number goes into the numero_expediente format string. With no number the line is
            // cleared, so it isn't left over from a recycled row.
            if (numExp != null)
                holder.expediente.setText(String.format(getContext().getString(StringIds.numero_expediente), numExp));
            else
                holder.expediente.setText("");

            // Status codes map to glyphs: 0 gives icon_draft, 1 icon_check, 2 icon_double_check
            // and 3 icon_warning. Any other value, for example -1 or 4, gets icon_minus.
            int status = solicitud.getStatus();

            switch (status)
            {
                case 1:
                    holder.statusIcon.setText(StringIds.icon_check);
                    break;

                case 2:
                    holder.statusIcon.setText(StringIds.icon_double_check);
                    break;

                case 3:
                    holder.statusIcon.setText(StringIds.icon_warning);
                    break;

                case 0:
                    //borrador
                    holder.statusIcon.setText(StringIds.icon_draft);
                    break;

                default:
                    holder.statusIcon.setText(StringIds.icon_minus);
                    break;
            }
        }
        else
            holder.title.setText(noTitulo);

        return row;
    }

    public static class SolicitudHolder
    {
        public TextView title;
        public TextView date;
        public TextView expediente;
        public TextView statusIcon;
    }
}
