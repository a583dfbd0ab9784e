/*
 * Shows each Registro as a row_descarga row that contains only its title.
 */
package ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.valnomex.esigna.mobile.sede.model.objects.Registro;

import java.util.List;

public class RegistroAdapter extends ArrayAdapter<Registro>
{
    public RegistroAdapter(Context context, int resource, List<Registro> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RegistroHolder holder;
        View row = convertView;
        if (row == null)
        {
            row = ((Activity) getContext()).getLayoutInflater().inflate(LayoutIds.row_descarga, parent, false);

            holder = new RegistroHolder();

            holder.title = row.findViewById(ViewIds.titulo);
            holder.description = row.findViewById(ViewIds.descripcion);

            row.setTag(holder);
        }
        else
            holder = (RegistroHolder) row.getTag();

        Registro registro = getItem(position);

        holder.title.setText(registro.getTit());
        // Hidden on every bind, not just at inflation, so the layout's description never shows for
        // these items.
        holder.description.setVisibility(View.GONE);

        return row;
    }

    /**
     * Holds the row's two text views; description is kept only so it can be hidden.
     */
    public static class RegistroHolder
    {
        public TextView title;
        public TextView description;
    }
}
