/*
 * Shows documents as row_descarga rows with a name and an icon. When built with a
 * DocumentsFragment, each icon becomes a button that asks the fragment to show its popup menu for
 * that row's position. Without a fragment, the icon just gets a transparent background.
 */
package ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.folder.fragments.DocumentsFragment;

import com.valnomex.esigna.mobile.sede.model.objects.Documento;

import java.util.List;

public class DocumentoAdapter extends ArrayAdapter<Documento>
{
    /**
     * Null when the three-argument constructor is used, which turns off the popup action.
     */
    public DocumentsFragment actionListener;

    public DocumentoAdapter(Context context, int resource, List<Documento> objects)
    {
        super(context, resource, objects);
    }

    public DocumentoAdapter(Context context, int resource, List<Documento> objects, DocumentsFragment actionListener)
    {
        super(context, resource, objects);

        this.actionListener = actionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DocumentoHolder holder;
        View row = convertView;
        if (row == null)
        {
            row = ((Activity) getContext()).getLayoutInflater().inflate(LayoutIds.row_descarga, parent, false);

            holder = new DocumentoHolder();

            holder.title = row.findViewById(ViewIds.titulo);
            holder.icon = row.findViewById(ViewIds.icono);

            row.setTag(holder);
        }
        else
            holder = (DocumentoHolder) row.getTag();

        Documento documento = getItem(position);

        String nombreDoc = documento.getName();
        // Null or empty names fall back to the archivo_sin_descripcion string.
        if (nombreDoc == null || nombreDoc.isEmpty())
            nombreDoc = getContext().getString(StringIds.archivo_sin_descripcion);

        holder.title.setText(nombreDoc);

        if (actionListener != null)
        {
            holder.icon.setText(StringIds.icon_more);
            // A new listener replaces the one from the row's previous item on each bind, so
            // position always refers to the row now shown.
            holder.icon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    actionListener.showPopupMenu(v, position);
                }
            });
        }
        else
            holder.icon.setBackgroundColor(Color.TRANSPARENT);

        return row;
    }

    public static class DocumentoHolder
    {
        public TextView title;
        public TextView icon;
    }
}
