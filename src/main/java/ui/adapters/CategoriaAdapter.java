/*
 * Shows category names as rows inflated from row_categoria, reusing recycled rows through a
 * CategoriaHolder kept in the row tag.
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

import java.util.List;

public class CategoriaAdapter extends ArrayAdapter<String>
{
    public CategoriaAdapter(Context context, int resource, List<String> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CategoriaHolder holder;
        View row = convertView;
        if (row == null)
        {
            row = ((Activity) getContext()).getLayoutInflater().inflate(LayoutIds.row_categoria, parent, false);

            holder = new CategoriaHolder();
            holder.label = row.findViewById(ViewIds.categoria);

            row.setTag(holder);
        }
        else
            holder = (CategoriaHolder) row.getTag();

        String categoria = getItem(position);

        // A null or empty name skips setText, so a recycled row keeps the label of the item it
        // showed before.
        if (categoria != null && !categoria.equals(""))
            holder.label.setText(categoria);

        return row;
    }

    /**
     * Holds the single label view so recycled rows skip the findViewById lookup.
     */
    public static class CategoriaHolder
    {
        public TextView label;
    }
}
