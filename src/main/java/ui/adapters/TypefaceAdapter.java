/*
 * Applies the typeface named by typeface_normal to both the spinner's selected view and its
 * drop-down rows. It looks the font up through Statics on every call rather than caching it in the
 * adapter.
 */
package ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.StringIds;

import com.valnomex.esigna.mobile.sede.helpers.Statics;

import java.util.List;

public class TypefaceAdapter extends ArrayAdapter<String>
{
    public TypefaceAdapter(Context context, int resource, List<String> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // The cast holds only when the layout resource's root is a TextView, which ArrayAdapter
        // requires when no field id is given.
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);

        Typeface typeface = Statics.getTypeface(getContext(), getContext().getString(StringIds.typeface_normal));
        view.setTypeface(typeface);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) super.getView(position, convertView, parent);

        Typeface typeface = Statics.getTypeface(getContext(), getContext().getString(StringIds.typeface_normal));
        view.setTypeface(typeface);
        return view;
    }
}
